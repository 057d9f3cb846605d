/*
 * Holds per-position sampling settings as strings looked up by position name with a "default"
 * fallback. It gives a level from 0 to 5, picks one of three weighted indexes, and decides by a
 * "take|skip" ratio whether to sample. Missing maps or config strings in the wrong shape fall back
 * to fixed results: level 4, index 1, or no sampling.
 */
package app.ads;

import android.text.TextUtils;

import java.util.Map;
import java.util.Random;

public class SamplingConfig {

    public Map<String, String> sampleRates;
    public Map<String, String> weights;
    public Map<String, String> levels;

    public int getLevel(String pos) {
        if (levels == null)
            return 4;
        String level = levels.containsKey(pos) ? levels.get(pos) : levels.get("default");
        if (!TextUtils.isEmpty(level)) {
            int intValue = Integer.parseInt(level);
            // Values outside 0..5 are replaced by 4, the same as when no level is set.
            intValue = intValue < 0 || intValue > 5 ? 4 : intValue;
            return intValue;
        }
        return 4;
    }

    /**
     * @return index 1-3
     */
    public int pickWeightedIndex(String pos) {
        if (weights == null)
            return 1;
        String config = weights.containsKey(pos) ? weights.get(pos) : weights.get("default");
        if (TextUtils.isEmpty(config))
            return 1;

        String[] weight = config.split("\\|");

        if (weight == null || weight.length != 3)
            return 1;

        // The weights are summed first so one random draw can be mapped onto the three ranges.
        int total = 0;
        for (String w : weight) {
            total += Integer.parseInt(w);
        }
        if (total <= 0)
            return 1;

        Random random = new Random();
        // With "2|0|3", total is 5 and r is 0..4; r 0..1 returns 1, a zero weight is skipped, and
        // r 2..4 returns 3.
        int r = random.nextInt(total);
        total = 0;
        for (int i = 0; i < weight.length; i++) {
            int w = Integer.parseInt(weight[i]);
            if (w <= 0)
                continue;
            total += w;
            if (r < total)
                return i + 1;
        }

        return 1;
    }

    public boolean shouldSample(String pos) {
        if (sampleRates == null)
            return false;

        String config = sampleRates.containsKey(pos) ? sampleRates.get(pos) : sampleRates.get("default");
        if (TextUtils.isEmpty(config))
            return false;
        String[] rate = config.split("\\|");

        if (rate == null || rate.length != 2)
            return false;

        int frac = Integer.parseInt(rate[0]);
        // The second number is the skip weight, so the total is take plus skip.
        int total = Integer.parseInt(rate[1]) + frac;
        if (total <= 0)
            return false;
        // With "1|9", total is 10 and r is 0..9; only r = 0 is below 1, so about 10% of calls
        // sample.
        return frac > new Random().nextInt(total);
    }
}
