/*
 * Checks FaceSearcher against two enrolled faces built from test photos. Each face is detected and
 * normalised, and its template is extracted, serialised and read back as stored data would be. A
 * small adapter serves one record per id. A smaller, brighter capture of each photo must match
 * only that photo's record after being compared against both.
 */
package app.recognition;

import static org.junit.Assert.assertEquals;

import app.imaging.ImageEncoder;
import app.vision.algo.OpenCvLoader;
import app.vision.algo.VisionFactory;

import com.fenritix.anid.opencv.algo.Detector;
import com.fenritix.anid.opencv.algo.FaceDetectionUtils;
import com.fenritix.anid.opencv.algo.FaceDetector;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class FaceSearcherTest {

    @BeforeClass
    public static void loadOpenCv() {
        // OpenCV's native libraries must be loaded before any Mat is made, so this runs once
        // before the tests.
        OpenCvLoader.loadLibraries();
    }

    /** The normalised face of a photo, taken at the given scale and brightness offset. */
    static Mat face(String photo, double scale, double brightness) {
        Mat gray = Imgcodecs.imread("src/test/data/face/" + photo, Imgcodecs.IMREAD_GRAYSCALE);
        // Both axes shrink or grow by the same factor with area interpolation. convertTo with
        // alpha 1 and beta brightness adds the offset to every 8-bit pixel, saturating at 255.
        Imgproc.resize(gray, gray, new Size(), scale, scale, Imgproc.INTER_AREA);
        gray.convertTo(gray, -1, 1, brightness);
        Mat face = new Mat();
        // The detector's results go to FaceDetectionUtils.detect, which writes the normalised face
        // into the returned Mat.
        FaceDetectionUtils.detect(new FaceDetector(new Size(40, 40)).detect(gray), face, new FaceDetectionUtils.FaceDetectionResult());
        return face;
    }

    /** The template as stored (ImageEncoder) and read back (as TemplateCache reads it). */
    static Detector stored(Mat face) throws Exception {
        // The serialised template is read through GZIP and then a DataInputStream, so the bytes
        // ImageEncoder writes must be gzip-compressed.
        byte[] bytes = ImageEncoder.serializeTemplate(VisionFactory.createMatcher().extract(face));
        Detector template = VisionFactory.createDetector();
        template.read(new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes))));
        return template;
    }

    @Test
    public void anotherCaptureMatchesItsOwnFaceOnly() throws Exception {
        final List<FaceRecord> astronaut = Collections.singletonList(new FaceRecord(1L, UUID.randomUUID(), stored(face("astronaut.png", 1, 0))));
        final List<FaceRecord> hopper = Collections.singletonList(new FaceRecord(2L, UUID.randomUUID(), stored(face("grace_hopper.png", 1, 0))));
        // The adapter lists ids 1 and 2 and returns each one's single-record list; any id other
        // than 1 gets the second list.
        FaceSearcher searcher = new FaceSearcher(new FaceAdapter() {
            public Iterator<FaceRecord> iterateRecords(long id) {
                return (id == 1 ? astronaut : hopper).iterator();
            }

            public List<Long> listRecordIds() {
                return Arrays.asList(1L, 2L);
            }
        }, null);

        // Scale 0.8 and brightness +20 make the probe differ from the enrolled image; 2
        // comparisons shows both records were checked.
        SearchResult result = searcher.search(face("astronaut.png", 0.8, 20));
        assertEquals(1, result.getMatches().size());
        assertEquals(1L, result.getMatches().get(0).getId());
        assertEquals(2, result.getComparisons());

        result = searcher.search(face("grace_hopper.png", 0.8, 20));
        assertEquals(1, result.getMatches().size());
        assertEquals(2L, result.getMatches().get(0).getId());
    }
}
