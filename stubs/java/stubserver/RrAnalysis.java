package stubserver;

import java.util.List;

/**
 * The values the stand-in server stores for one measurement, computed from its RR intervals (ms)
 * with plain statistics. The real analysis of the computation web service is not rebuilt; these
 * only move the way a reader expects: a calmer, more variable heart gives more replenishment and a
 * higher score.
 *
 * The first {@code lyingCount} intervals are the lying phase, the rest the standing phase
 * (StoreMeasurement sends that boundary as {@code interval1}).
 * - replenishment (PA) = 20 * ln(RMSSD lying), 0..100
 * - consumption (SY) = 2 * (mean heart rate lying - 40), 0..100
 * - score (TP, or TS for a short measurement) = 50 + (PA - SY) / 2, 0..100
 * - cardiovascular age (CA) = 85 - 13 * ln(RMSSD lying), 15..90
 * - compensation = mean heart rate standing - mean heart rate lying (bpm)
 */
final class RrAnalysis {
    final double heartRateLying;
    final double heartRateStanding;
    final double replenishment;
    final double consumption;
    final double score;
    final double cardiovascularAge;
    final double compensation;

    RrAnalysis(List<Integer> rr, int lyingCount) {
        List<Integer> lying = rr.subList(0, lyingCount);
        List<Integer> standing = rr.subList(lyingCount, rr.size());
        heartRateLying = 60000.0 / mean(lying);
        heartRateStanding = 60000.0 / mean(standing);
        // RMSSD of 1 ms at least, so a perfectly even series does not give ln(0)
        double lnRmssd = Math.log(Math.max(1.0, rmssd(lying)));
        replenishment = round(clamp(20 * lnRmssd, 0, 100));
        consumption = round(clamp(2 * (heartRateLying - 40), 0, 100));
        score = round(clamp(50 + (replenishment - consumption) / 2, 0, 100));
        cardiovascularAge = round(clamp(85 - 13 * lnRmssd, 15, 90));
        compensation = round(heartRateStanding - heartRateLying);
    }

    private static double mean(List<Integer> values) {
        double sum = 0;
        for (int value : values) {
            sum += value;
        }
        return sum / values.size();
    }

    /** Root mean square of the successive differences. */
    private static double rmssd(List<Integer> values) {
        double sum = 0;
        for (int i = 1; i < values.size(); i++) {
            double diff = values.get(i) - values.get(i - 1);
            sum += diff * diff;
        }
        return values.size() < 2 ? 0 : Math.sqrt(sum / (values.size() - 1));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }
}
