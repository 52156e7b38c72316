/*
 * Copies cascade XML resources from the classpath into a fresh temporary directory and loads them
 * as OpenCV CascadeClassifier objects. The results go into public static fields. loadCascades must
 * run after the native OpenCV library is loaded and before any field is read. The fields stay null
 * until then. A failure to load the face cascade is fatal. Every other cascade whose resource
 * cannot be extracted is simply left null, so users should check for null.
 */
package app.vision.cascades;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.objdetect.CascadeClassifier;

public final class CascadeClassifiers {

    public static CascadeClassifier faceCascade;
    /**
     * Absolute path of the extracted face cascade file, for code that loads it by path itself.
     */
    public static String faceCascadePath;
    public static CascadeClassifier eyeCascade;
    public static CascadeClassifier leftEyeCascade;
    public static CascadeClassifier rightEyeCascade;
    public static CascadeClassifier eyeGlassesCascade;
    public static CascadeClassifier noseCascade;
    public static CascadeClassifier mouthCascade;

    public static CascadeClassifier leftEyeMcsCascade;
    public static CascadeClassifier rightEyeMcsCascade;
    public static CascadeClassifier eyePairSmallCascade;
    public static CascadeClassifier eyePairBigCascade;
    public static CascadeClassifier leftEarCascade;
    public static CascadeClassifier rightEarCascade;
    public static CascadeClassifier smileCascade;

    /**
     * Directory that holds the extracted files. It is replaced by a new one each time loadCascades
     * runs.
     */
    public static File tempDir;

    public static void loadCascades() {
        // Create a temporary directory in which to extract the cascades
        try {
            // The directory must exist before any extractAsset call, which resolves files inside
            // it.
            tempDir = createTempDir();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Initialise cascades
        try {
            // Unlike the calls below, this throws when extraction fails, so loading stops without
            // a face cascade.
            faceCascadePath = extractAsset("lbpcascade_frontalface.xml");
            faceCascade = new CascadeClassifier(faceCascadePath);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        eyeCascade = loadCascade("haarcascade_eye.xml");
        eyeGlassesCascade = loadCascade("haarcascade_eye_tree_eyeglasses.xml");
        leftEyeCascade = loadCascade("haarcascade_lefteye_2splits.xml");

        eyePairBigCascade = loadCascade("haarcascade_mcs_eyepair_big.xml");
        eyePairSmallCascade = loadCascade("haarcascade_mcs_eyepair_small.xml");
        leftEarCascade = loadCascade("haarcascade_mcs_leftear.xml");
        leftEyeMcsCascade = loadCascade("haarcascade_mcs_lefteye.xml");
        mouthCascade = loadCascade("haarcascade_mcs_mouth.xml");
        noseCascade = loadCascade("haarcascade_mcs_nose.xml");
        rightEarCascade = loadCascade("haarcascade_mcs_rightear.xml");
        rightEyeMcsCascade = loadCascade("haarcascade_mcs_righteye.xml");

        rightEyeCascade = loadCascade("haarcascade_righteye_2splits.xml");
        smileCascade = loadCascade("haarcascade_smile.xml");
    }

    public static File createTempDir() throws IOException {
        // Creates a uniquely named temporary file, then deletes it and makes a directory with the
        // same name. That gives a fresh directory, with the nanoTime suffix adding further
        // uniqueness.
        File tempFile = File.createTempFile("temp", Long.toString(System.nanoTime()));
        if (!(tempFile.delete()))
            throw new IOException("Could not delete temp file: " + tempFile.getAbsolutePath());
        if (!(tempFile.mkdir()))
            throw new IOException("Could not create temp directory: " + tempFile.getAbsolutePath());
        return tempFile;
    }

    /**
     * Extracts a given cascade XML file from the assets into a temporary directory
     * so that it can be loaded as a normal file by OpenCV.
     * @param filename Just the file name, no other path information
     * @return Absolute path to the file once extracted
     */
    private static String extractAsset(String filename) throws IOException {
        File file = new File(tempDir, filename);
        // An already extracted file is reused. Because loadCascades always starts a new directory,
        // this only matters for repeated names within one directory.
        if (!file.exists()) {
            InputStream in = CascadeClassifiers.class.getResourceAsStream("/assets/classifiers/" + filename);
            if (in == null) {
                throw new IOException("File not found: /assets/classifiers/" + filename);
            }
            // Both streams are closed by try-with-resources. The copy runs in 4096-byte chunks
            // until read returns -1.
            try (InputStream input = in; FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int readBytes;
                while ((readBytes = input.read(buffer)) != -1) {
                    out.write(buffer, 0, readBytes);
                }
            } catch (IOException e) {
                // A partial file is deleted so that a later call does not take it as already
                // extracted.
                file.delete();
                throw e;
            }
        }
        return file.getAbsolutePath();
    }

    private static CascadeClassifier loadCascade(String classifierFile) {
        CascadeClassifier classifier = null;
        try {
            classifier = new CascadeClassifier(extractAsset(classifierFile));
        } catch (IOException ignored) {}
        return classifier;
    }

    /**
     * Only static members exist, so instances are not allowed.
     */
    private CascadeClassifiers() {}
}
