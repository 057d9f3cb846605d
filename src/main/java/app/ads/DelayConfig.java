/*
 * Decides, per ad name, whether an ad may pass and how long to delay it, using chance, mode and
 * range strings looked up by name with a "default" fallback. shouldPass first uses up skipCount,
 * then uses the "pass|fail" weights. getDelayMillis combines the mode from modeMap with the
 * "min-max" range from rangeMap.
 */
package app.ads;

import java.util.Map;
import java.util.Random;

public class DelayConfig {

    /**
     * Each shouldPass call while this is positive decrements it and returns defaultResult without
     * any random draw.
     */
    public int skipCount;
    public boolean defaultResult;
    public Map<String, String> chanceMap;
    public Map<String, String> rangeMap;
    public Map<String, String> modeMap;

    public boolean shouldPass(String adName) {
        if (skipCount > 0) {
            skipCount--;
            return defaultResult;
        }
        // With no chance map, nextInt(100) below 50 passes, which is an even chance.
        if (chanceMap == null)
            return new Random().nextInt(100) >= 50 ? false : true;

        String config = chanceMap.containsKey(adName) ? chanceMap.get(adName) : chanceMap.get("default");
        String[] rate = config.split("\\|");

        if (rate == null || rate.length != 2)
            return defaultResult;

        int passChance = Integer.parseInt(rate[0]);
        int failChance = Integer.parseInt(rate[1]);

        // With "70|30", r is 0..99 and values 0..69 pass, so the pass chance is 70%.
        int r = new Random().nextInt(passChance + failChance);
        if (r < passChance)
            return true;
        return false;
    }

    public int getDelayMode(String adName) {
        // Only rangeMap is checked for null here, so modeMap is expected to be present whenever
        // rangeMap is.
        if (rangeMap == null)
            return 0;
        return Integer.parseInt(modeMap.containsKey(adName) ? modeMap.get(adName) : modeMap.get("default"));
    }

    /**
     * @return delay in milliseconds, 0 for none, -1 for mode 3
     */
    public int getDelayMillis(String adName) {
        // Without a range map the delay is random: nextInt(2000) gives 0..1999, mod 1501 gives
        // 0..1500, and adding 500 gives 500..2000 ms.
        if (rangeMap == null)
            return new Random().nextInt(2000) % 1501 + 500;

        // The mode comes from modeMap. The "min-max" range, such as "200-800", comes from
        // rangeMap.
        int mode = getDelayMode(adName);
        String rangeSetting = rangeMap.containsKey(adName) ? rangeMap.get(adName) : rangeMap.get("default");

        String[] range = rangeSetting.split("-");
        if (range == null || range.length != 2)
            return 0;

        int min = Integer.parseInt(range[0]);
        int max = Integer.parseInt(range[1]);

        switch (mode) {
            case 0:
                return 0;
            case 1:
                // With "200-800", rm is 0..800, taken mod 601 that gives 0..600, and adding min
                // gives 200..800.
                int rm = new Random().nextInt(max + 1);
                return rm % (max - min + 1) + min;
            case 2:
                // Mode 2 always uses the top of the range.
                return max;
            case 3:
                return -1;
        }

        // Any mode other than 0 to 3 means no delay.
        return 0;
    }
}
