/*
 * Pairs a frame's source file with the temp file that CEncoder reads when building the GIF.
 */
package com.zalratra.makeuptransformation.Classes;

import java.io.File;

public class CItem {
	public File filename;
	public File tempFilename;
	public CItem(File pFilename, File pTempFilename) {
		filename = pFilename;
		tempFilename = pTempFilename;
	}
}
