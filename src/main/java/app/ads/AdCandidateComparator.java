/*
 * A comparator for sorting candidates by descending weight.
 */
package app.ads;

import java.util.Comparator;

/**
 * Orders candidates by weight, highest first.
 */
public class AdCandidateComparator implements Comparator<AdCandidate> {

    // The strategy manager hands itself in; the order needs only the weights.
    public AdCandidateComparator(AdStrategyManager manager) {
    }

    @Override
    public int compare(AdCandidate a, AdCandidate b) {
        // The arguments are swapped to get descending order, so weights 5 and 10 put 10 first;
        // Integer.compare avoids subtraction overflow.
        return Integer.compare(b.weight, a.weight);
    }
}
