/*
 * Extracts a Detector probe from a grayscale Mat and compares it with the stored records of each
 * searched id, either on the calling thread or split across an executor. Each id yields at most
 * one FaceMatch, for its closest record, graded by the extractor's thresholds. Results come back
 * sorted by distance in a SearchResult along with timing and counts. Because search is
 * synchronized, only one search at a time resets and fills the shared counters.
 */
package app.recognition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import app.vision.algo.VisionFactory;

import com.fenritix.anid.opencv.algo.Detector;
import com.fenritix.anid.opencv.algo.FaceRecognizer;

import org.opencv.core.Mat;

/**
 * 얼굴 특징 검색기
 *
 */
public class FaceSearcher {

    private final FaceAdapter adapter;
    private final FaceRecognizer extractor;
    /**
     * Midpoint of the sure and match thresholds; with sure 0.3 and match 0.5 it is 0.4.
     */
    private final double maybeThreshold;

    /**
     * Shared by all MatchTasks of one search and reset at its start; comparisonCount is atomic
     * because tasks may run on several threads.
     */
    private AtomicInteger comparisonCount = new AtomicInteger();
    private AtomicDouble bestDistance = new AtomicDouble();
    private AtomicLong bestRecordId = new AtomicLong();

    /**
     * Read by search; volatile and set under the same lock as search, so a change applies from the
     * next search.
     */
    private volatile Long targetRecordId;

    private final ExecutorService executor;
    private int recordCount;

    /**
     * 생성자
     */
    public FaceSearcher(FaceAdapter faceAdapter, ExecutorService executor) {
        if(faceAdapter == null) {
            throw new IllegalArgumentException("faceAdapter is null");
        }
        this.adapter = faceAdapter;
        this.executor = executor;
        this.extractor = VisionFactory.createMatcher();
        this.maybeThreshold = this.extractor.getSureThreshold() * 0.5 + this.extractor.getMatchThreshold() * 0.5;
    }

    /**
     * Reused across ids within one MatchTask; findBestCandidate overwrites both fields on each
     * call.
     */
    private static class BestMatch {
        public double distance;
        public UUID uuid;
    }

    /**
     * Finds the closest of the records the adapter yields for partnerId. With none, distance stays
     * MAX_VALUE and uuid stays null. Each record compared adds one to comparisonCount.
     */
    private void findBestCandidate(long partnerId, Detector template, BestMatch result) {
        double closestDist = Double.MAX_VALUE;
        UUID closestUUID = null;
        Iterator<FaceRecord> iterator = adapter.iterateRecords(partnerId);
        while(iterator.hasNext()) {
            comparisonCount.getAndIncrement();
            FaceRecord item = iterator.next();
            double dist = template.distance(item.getFeature());
            // Strict less-than keeps the first record met among equal distances.
            if(dist < closestDist) {
                closestUUID = item.getUuid();
                closestDist = dist;
            }
        }
        result.distance = closestDist;
        result.uuid = closestUUID;
    }

    /**
     * 생체 추출기 반환
     */
    public FaceRecognizer getExtractor() {
        return extractor;
    }

    /**
     * 검색 대상 아이디 설정
     */
    public synchronized void setTargetRecordId(Long value) {
        this.targetRecordId = value;
    }

    /**
     * 이미지 검색 (검색 대상 아이디가 null 인 경우 전체 목록, 아닌경우 검색 대상 하나와 매칭)
     */
    public synchronized SearchResult search(final Mat gray) {
        List<FaceMatch> matches = new ArrayList<FaceMatch>();
        // Counters restart per search; comparisonCount ends as the total over all tasks.
        comparisonCount.set(0);
        bestDistance.setValue(Double.MAX_VALUE);
        bestRecordId.set(0);

        final Detector probe = extractor.extract(gray);
        final List<Long> recordIds;
        if(targetRecordId == null) {
            recordIds = adapter.listRecordIds();
        } else {
            recordIds = new ArrayList<Long>();
            recordIds.add(targetRecordId);
        }
        // Becomes faceCount of the result, which is the number of ids searched rather than faces
        // in the image.
        recordCount = recordIds.size();

        long startTime = System.currentTimeMillis();
        // With fewer than 10 ids, or no executor, the matching runs sequentially on this thread.
        if(executor == null || recordCount < 10) {
            try {
                matches.addAll(new MatchTask(probe, recordIds).matchRecords());
            } catch (Exception err) {
                throw new RuntimeException(err);
            }
        } else {
            int poolsize = Runtime.getRuntime().availableProcessors();
            // With 25 ids and 4 processors, taskunit is 6 and the chunks are 0-6, 6-12, 12-18 and
            // 18-25; the last chunk takes the remainder.
            int taskunit = recordCount / poolsize;
            List<Future<List<FaceMatch>>> futures = new ArrayList<Future<List<FaceMatch>>>();
            for(int i=0; i<poolsize; ++i) {
                int end = i == poolsize-1
                        ? recordCount
                        : (i+1)*taskunit;
                // Each chunk is a subList view over the same recordIds list.
                Future<List<FaceMatch>> f = executor.submit(new MatchTask(probe, recordIds.subList(i*taskunit, end)));
                futures.add(f);
            }
            // get blocks until each task ends; the first failure is rethrown and later futures are
            // not awaited.
            for(Future<List<FaceMatch>> f : futures) {
                try {
                    matches.addAll(f.get());
                } catch(InterruptedException err) {
                    throw new RuntimeException(err);
                } catch(ExecutionException err) {
                    throw new RuntimeException(err);
                }
            }
        }

        long endTime = System.currentTimeMillis();

        // Merged lists are in id order, so sorting by ascending distance puts the closest match
        // first.
        Collections.sort(matches, new FaceMatch.DistanceComparator());

        return new SearchResult(probe, matches, (endTime - startTime), comparisonCount.get(), recordCount);
    }

    /**
     * Matches a fixed slice of ids against the probe, either run directly or through the executor,
     * where call returns the List.
     */
    private class MatchTask implements Callable {

        private final Detector probe;
        private final List<Long> recordIds;

        public MatchTask(Detector probe, List<Long> recordIds) {
            this.probe = probe;
            this.recordIds = recordIds;
        }

        @Override
        public Object call() throws Exception {
            return matchRecords();
        }

        public List<FaceMatch> matchRecords() throws Exception {
            List<FaceMatch> result = new ArrayList<FaceMatch>();

            BestMatch bestMatch = new BestMatch();

            for(Long id : recordIds) {
                findBestCandidate(id, probe, bestMatch);
                // Ids with no records keep distance MAX_VALUE and never pass this check.
                if(bestMatch.distance <= extractor.getMatchThreshold()) {
                    FaceMatch.MatchLevel level;
                    if(bestMatch.distance <= extractor.getSureThreshold()) {
                        level = FaceMatch.MatchLevel.SURE;
                    } else if(bestMatch.distance <= maybeThreshold) {
                        level = FaceMatch.MatchLevel.MAYBE;
                    } else {
                        level = FaceMatch.MatchLevel.PROBABLE;
                    }
                    FaceMatch match = new FaceMatch(id, bestMatch.uuid, level, bestMatch.distance);
                    result.add(match);
                }
                // The compare and the update of bestDistance and bestRecordId must happen
                // together, so tasks lock on the shared AtomicDouble.
                synchronized(bestDistance) {
                    if(bestDistance.getValue() > bestMatch.distance) {
                        bestDistance.setValue(bestMatch.distance);
                        bestRecordId.set(id);
                    }
                }
            }

            return result;
        }
    }
}
