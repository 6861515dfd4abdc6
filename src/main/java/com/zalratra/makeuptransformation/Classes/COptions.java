/*
 * Default GIF settings read by CEncoder: 640x480 frames, 1000 ms delay, repeat 0 and quality 50.
 */
package com.zalratra.makeuptransformation.Classes;

public class COptions {
	public int 	width;
	public int 	height;
	public int 	delay;
	public int 	repeat;
	public int 	quality;
	
	public COptions() {
		width = 640;
		height = 480;
		delay = 1000;
		repeat = 0;
		quality = 50;
	}
}
