/*
 * Scores a list of fingerprint records against one prepared SearchInput, either on the calling
 * thread or split across an ExecutorService, and collects the records whose score reaches a
 * threshold. Each worker slot owns a PathFinder, loaded by setSource, and matchFirst builds a
 * SearchInput with the first one. MatchTask visits indices start, start+step, and so on, so tasks
 * interleave over the list instead of taking contiguous blocks. All tasks share the remaining
 * counter as a match quota, and search and matchFirst are synchronized so only one runs at a time
 * per instance.
 */
package app.scoring;

import db.FingerprintRecord;
import route.PathFinder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public final class ParallelMatcher {

    private final PathFinder[] matchers;
    /**
     * Shared quota that every running task reads and decrements; search resets it at the start,
     * and cancelAll sets it to 0 so tasks stop at their next check.
     */
    private final AtomicInteger remaining;
    private final int threads;
    /**
     * Number of records scored by the last search, summed from the batch counts.
     */
    private int matchCount;

    public ParallelMatcher(int threadCount) {
        this.remaining = new AtomicInteger();
        this.matchers = new PathFinder[threadCount];
        this.threads = threadCount;
        for (int i = 0; i < threadCount; i++) {
            this.matchers[i] = new PathFinder();
        }
    }

    public void setSource(String source) {
        for (PathFinder matcher : this.matchers) {
            matcher.parseStats(source);
        }
    }

    public int getMatchCount() {
        return this.matchCount;
    }

    public synchronized List<Candidate> search(SearchInput searchInput, List<FingerprintRecord> fingerprints, int maxMatches, float cutoff, Float overrideThreshold, ExecutorService executorService) {
        // A negative maxMatches asks for every match, so the quota never runs out.
        this.remaining.set(maxMatches < 0 ? Integer.MAX_VALUE : maxMatches);
        this.matchCount = 0;
        // The parallel path needs at least 100 records, a thread count other than 1 and an
        // executor; otherwise one task with step 1 scans everything on the calling thread.
        if (fingerprints.size() >= 100 && this.threads != 1 && executorService != null) {
            // With 1000 records and 8 threads, batchSize is max(125, 50) = 125 and taskCount is 8;
            // with 120 records it is max(15, 50) = 50 and taskCount is 2. taskCount never exceeds
            // threads, so matchers[taskIndex] stays in range.
            int batchSize = Math.max(fingerprints.size() / this.threads, 50);
            int taskCount = Math.min(fingerprints.size() / batchSize, this.threads);
            List<Future> futures = new ArrayList<>(taskCount);
            for (int taskIndex = 0; taskIndex < taskCount; taskIndex++) {
                Callable<BatchResult> matchTask = new MatchTask(matchers[taskIndex], searchInput, taskIndex, taskCount, cutoff, overrideThreshold, fingerprints);
                Future future = executorService.submit(matchTask);
                futures.add(future);
            }
            // Batches are merged in future order: the first non-null list becomes the accumulator
            // and later lists are appended to it, so candidates are grouped by task rather than
            // sorted by index.
            List<Candidate> result = null;
            for (Future future : futures) {
                try {
                    BatchResult batch = (BatchResult) future.get();
                    if (batch.matches != null) {
                        if (result == null) {
                            result = batch.matches;
                        }
                        else {
                            result.addAll(batch.matches);
                        }
                    }
                    this.matchCount += batch.count;
                }
                catch (InterruptedException e) {
                    cancelAll(futures);
                    throw new RuntimeException(e);
                }
                catch (ExecutionException e) {
                    cancelAll(futures);
                    throw new RuntimeException(e);
                }
            }
            // An empty list is returned when no task kept anything, so callers never get null.
            return result == null ? new ArrayList(1) : result;
        }
        MatchTask matchTask = new MatchTask(matchers[0], searchInput, 0, 1, cutoff, overrideThreshold, fingerprints);
        try {
            BatchResult batch = matchTask.run();
            this.matchCount = batch.count;
            return batch.matches == null ? new ArrayList(1) : batch.matches;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void cancelAll(List<Future> futures) {
        this.remaining.set(0);
        for (Future f : futures) {
            f.cancel(true);
        }
    }

    public synchronized SearchInput matchFirst(FingerprintRecord target) {
        return matchers[0].plan(target);
    }

    /**
     * matches stays null until a task keeps its first record; count covers every record that task
     * scored.
     */
    private static final class BatchResult implements Serializable {
        public List<Candidate> matches;
        public int count = 0;
    }

    /**
     * Scores items at start, start+step, and so on: with start 1 and step 4 it visits 1, 5, 9 and
     * onward. It reads and decrements the outer instance's remaining quota.
     */
    private final class MatchTask implements Callable {

        private final PathFinder matcher;
        private final SearchInput input;
        private final int start;
        private final int step;
        private final float threshold;
        private final Float overrideThreshold;
        private final List<FingerprintRecord> items;

        @Override
        public Object call() throws Exception {
            return this.run();
        }

        public MatchTask(PathFinder matcher, SearchInput searchInput, int start, int step, float threshold, Float overrideThreshold, List<FingerprintRecord> items) {
            this.matcher = matcher;
            this.input = searchInput;
            this.start = start;
            this.step = step;
            this.threshold = threshold;
            this.overrideThreshold = overrideThreshold;
            this.items = items;
        }

        public BatchResult run() throws Exception {
            BatchResult result = new BatchResult();
            this.matcher.setRoute(this.input);
            int i = this.start;
            int size = this.items.size();
            // An override replaces the cutoff only for deciding what is kept; the quota check
            // below still counts only scores at or above the original cutoff.
            float effectiveThreshold = this.overrideThreshold != null ? this.overrideThreshold : this.threshold;
            while (i < size) {
                // Counted before scoring, so every visited record adds to matchCount whether it is
                // kept or not.
                result.count++;
                float score = this.matcher.search(this.items.get(i));
                if (score >= effectiveThreshold) {
                    // The list is created lazily; with no override, its capacity is the remaining
                    // quota capped at the list size, so 3 left out of 1000 records gives capacity
                    // 3.
                    if (result.matches == null) {
                        int left = ParallelMatcher.this.remaining.get();
                        if (left > 0 && this.overrideThreshold == null) {
                            result.matches = new ArrayList<>(Math.min(left, size));
                        }
                        else {
                            result.matches = new ArrayList<>();
                        }
                    }
                    result.matches.add(new Candidate(i, score));
                    // Stop once the shared quota of strong matches is used up
                    if (score >= this.threshold && ParallelMatcher.this.remaining.decrementAndGet() <= 0) {
                        return result;
                    }
                }
                else if (ParallelMatcher.this.remaining.get() <= 0) {
                    return result;
                }
                i += this.step;
            }
            return result;
        }
    }

    /**
     * index is the record's position in the fingerprints list given to search.
     */
    public static final class Candidate implements Serializable {
        public final int index;
        public final float score;

        public Candidate(int index, float score) {
            this.index = index;
            this.score = score;
        }
    }
}
