// Stand-in for a fingerprint reader device (no reader hardware here). It serves fingerprint images
// from files: each 8-bit PNG put into the folder Scanner of the app's external files folder is one
// finger placed on the reader, captured (first name first) and then removed. The reader exists
// while that folder exists.
package app.fingerprint;

import android.content.Context;

import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngReader;

import com.fenritix.anid.app.common.EncodedImage;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageFileScanner extends FingerprintScanner {
	private static final float DEFAULT_DPI = 500f;

	public static List<ImageFileScanner> findScanners(Context context) {
		List<ImageFileScanner> result = new ArrayList<ImageFileScanner>();
		File folder = new File(context.getExternalFilesDir(null), "Scanner");
		if (folder.isDirectory()) {
			result.add(new ImageFileScanner(folder));
		}
		return result;
	}

	private final File folder;

	public ImageFileScanner(File folder) {
		super("Image file reader");
		this.folder = folder;
	}

	private File nextImage() {
		File[] files = folder.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.toLowerCase().endsWith(".png");
			}
		});
		if (files == null || files.length == 0) {
			return null;
		}
		Arrays.sort(files);
		return files[0];
	}

	@Override
	public boolean isTheSameDevice(Object otherObject) {
		return folder.equals(otherObject);
	}

	@Override
	public void open() {
	}

	@Override
	public void close() {
	}

	@Override
	public Integer getBatteryStatus() {
		return 100;
	}

	@Override
	public ScannerStatus getStatus() {
		if (!folder.isDirectory()) {
			return ScannerStatus.DISCONNECTED;
		}
		return nextImage() != null ? ScannerStatus.FINGERPRINT_PRESENT : ScannerStatus.ALIVE;
	}

	@Override
	public CaptureResult capture(CaptureCallback callback) {
		File file = nextImage();
		if (file == null) {
			return new CaptureResult("No finger on the reader");
		}
		PngReader reader = null;
		try {
			reader = new PngReader(file);
			int width = reader.imgInfo.cols;
			int height = reader.imgInfo.rows;
			int channels = reader.imgInfo.channels;
			byte[] pixels = new byte[width * height];
			for (int y = 0; y < height; y++) {
				int[] line = ((ImageLineInt) reader.readRow()).getScanline();
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = (byte) line[x * channels];
				}
			}
			double[] dpi = reader.getMetadata().getDpi();
			float xDpi = dpi[0] > 0 ? (float) dpi[0] : DEFAULT_DPI;
			float yDpi = dpi[1] > 0 ? (float) dpi[1] : DEFAULT_DPI;
			return new CaptureResult(new EncodedImage(pixels, width, height, xDpi, yDpi), "OK");
		} finally {
			if (reader != null) reader.end();
			file.delete();
		}
	}

	@Override
	public void cancel() {
	}
}
