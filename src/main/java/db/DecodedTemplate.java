package db;

import java.util.ArrayList;
import java.util.List;

/**
 * The minutiae of one fingerprint with the size of the image they were found in.
 */
public class DecodedTemplate {
	public int width, height;
	public List<Minutia> minutiae = new ArrayList<>();
}
