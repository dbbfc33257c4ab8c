package apps.simrd.melodynotepad;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class Utils 
{
	
	/** 
	 * returns the screen diagonal length in inches.
	 * 
	 * Uses DisplayMetrics to get the screen resolution in pixels (widthPixels and heightPixels)
	 * and the screen's density in dots per inch (xdpi and ydpi).
	 * 
	 * @param ctx
	 * @return
	 */
	public static double getDeviceDiagonalLength(Context ctx)
	{
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// Uses the physical DPI in each axis separately. For example, 1080x1920 at 420 dpi gives
		// about 2.57 by 4.57 inches, a diagonal of about 5.24.
		float heightInches = dm.heightPixels / dm.ydpi;
		float widthInches = dm.widthPixels / dm.xdpi;
		double diagonalInches = Math.sqrt(widthInches*widthInches + heightInches*heightInches);
		return diagonalInches;
	}

	/**
	 * convert codePoint to String, e.g. 176 return "°"
	 * @param codePoint
	 * @return
	 */
	public static String toUniChar(int codePoint)
	{
		String y = "\u00B0";
		// An invalid code point, such as a negative value or one above 0x10FFFF, throws inside the
		// try. The method then returns the default degree sign instead of failing.
		try { y = new String(Character.toChars(codePoint)); }
		catch (IllegalArgumentException e) { }
		return y;
	}

	public static long computeChecksum(String s)
	{
		long cs = 0;
		Checksum checksum = new CRC32();
		// getBytes uses the platform default charset, so the checksum of non-ASCII text depends on
		// that charset.
		byte[] bytes = s.getBytes();
		checksum.update(bytes,0,bytes.length);
		cs = checksum.getValue();
		return cs;
	}


	// drops accents and other non-ASCII characters
	public static String flattenToAscii(String string)
	{
		// The output is sized to the original length, but NFD can make norm longer. Only ASCII
		// chars are copied, and each decomposed accent is dropped. For example, "é" becomes "e"
		// plus a combining mark, and only the "e" is kept.
		char[] out = new char[string.length()];
		String norm = Normalizer.normalize(string, Normalizer.Form.NFD);
		int j = 0;
	
		for (int i = 0, n = norm.length(); i < n; ++i) 
		{
			char c = norm.charAt(i);
			if (c <= '\u007F')
				out[j++] = c;
		}
	
		return new String(out, 0, j);
	}

	public static String convertStringToHex(String lines)
	{
		String[] linesArray = lines.split("\n");

		StringBuilder s = new StringBuilder();
		for (String linesArrayLine : linesArray)
		{
			byte[] arrayByte = linesArrayLine.getBytes(StandardCharsets.UTF_8);
			for (byte b : arrayByte)
			{
				// Each UTF-8 byte is written as the two digits that convertHexToString reads back.
				// For example, '\t' gives "09", 'A' gives "41" and '\u20AC' gives "E282AC".
				s.append(String.format("%02X", b & 0xFF));
			}
			s.append("\n");
		}

		return s.toString();
	}

	public static String convertHexToString(String lines)
	{
		String[] linesArray = lines.split("\n");

		StringBuilder s = new StringBuilder();
		String line;
		for (int i = 0; i < linesArray.length; i++)
		{
			line = linesArray[i];
			byte[] bytes = new byte[line.length() / 2];
			int j = 0;
			// Reads two hex digits per byte. An odd trailing digit is ignored, and any non-hex
			// pair throws NumberFormatException. A newline is appended after every line, including
			// the last.
			while (j < line.length() - 1)
			{
				bytes[j / 2] = (byte) Integer.parseInt(line.substring(j, j + 2), 16);
				j += 2;
			}
			try
			{
				s.append(StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)));
			} catch (CharacterCodingException e)
			{
				// Text written with one byte per char, as in earlier versions.
				s.append(new String(bytes, StandardCharsets.ISO_8859_1));
			}
			s.append("\n");
		}

		return s.toString();
	}

	/**
	 * logs and toasts the exception type, message and stack trace,
	 * the trace starting after the first occurrence of the app package
	 *
	 * @param context
	 * @param e
	 */
	public static void toastException(Context context, Throwable e)
	{
		String trace = "";
		{
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			trace = writer.toString();
			printWriter.close();
		}

		String text = e.getMessage();
		int ipkg;

		ipkg = trace.indexOf(".melodynotepad.");
		// Cuts the trace to start just after the first occurrence of the package name. This
		// happens only if the name is found past position 0 and well before the end.
		if ((ipkg > 0) && (ipkg < trace.length() - 10))
			trace = trace.substring(ipkg + ".melodynotepad.".length());

		String type = e.getClass().getName();
		int ix = type.lastIndexOf('.');
		// Keeps only the simple class name, unless the name ends with a dot.
		if ((ix != -1) && (ix < type.length() - 1))
			type = type.substring(ix + 1);

		text = "ERROR: " + type + ": " + text + "\n" + trace;

		Log.e("MelodyNotepad", text);
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		e.printStackTrace();
	}

	// returns the names of the non-hidden files in dir, sorted case-insensitively
	public static ArrayList<String> getFiles(File dir)
	{
		ArrayList<String> result = new ArrayList<String>();
		File[] filelist = dir.listFiles();
		if (filelist != null)
		{
			ArrayList<String> files = new ArrayList<String>();

			File file;
			String filename;
			for (int i = 0; i < filelist.length; i++)
			{
				file = filelist[i];
				filename = file.getName();
				if (file.isDirectory() != true)
					if (filename.charAt(0) != '.')  // skip files starting with '.'
						files.add(filename);
			}
			result.addAll(files);
			Collections.sort(result, String.CASE_INSENSITIVE_ORDER);
		}
		return result;
	}   // getFiles()

	/**
	 * read a raw resource as UTF-8 text; errors are shown as a toast and null is returned
	 *
	 * @param context
	 * @param resourceId
	 * @return
	 */
	public static String readTextFileFromRawResource(Context context, int resourceId)
	{
		InputStream inputStream = null;
		String xml = null;

		try
		{
			inputStream = context.getResources().openRawResource(resourceId);
			// The loop reads blocks until end of stream and collects them in order.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = inputStream.read(buffer)) != -1)
			{
				bytes.write(buffer, 0, count);
			}
			xml = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e)
		{
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		} finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				} catch (IOException e)
				{
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
		return xml;
	}

	/**
	 * read text file from raw text file specified as file object
	 * @param f
	 * @return
	 * @throws IOException
	 */
	public static String readTextFile(File f) throws IOException
	{
		StringBuilder text = new StringBuilder();
		BufferedReader reader = new BufferedReader(new FileReader(f));
		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				text.append(line).append('\n');
			}
		} finally
		{
			reader.close();
		}
		return text.toString();
	}

	/**
	 * write text to the content at uri, uses BufferedWriter, OutputStreamWriter
	 * @param text
	 */
	public static void writeFileFromUri(Context context, Uri uri, String text) throws IOException 
	{
    	OutputStream os = context.getContentResolver().openOutputStream(uri);
        // OutputStreamWriter with no charset argument encodes using the platform default.
        BufferedWriter w = new BufferedWriter(new OutputStreamWriter(os));
        try {
            w.write(text);
            w.flush();
        } finally {
            w.close();
        }
    }       // writeFileFromUri()


	/**
	 * write text to text file
	 * tech: uses FileWriter.
	 */
	public static void writeTextFileFromString(String vPath, String text) throws IOException
	{
		FileWriter fw = new FileWriter(vPath);
		PrintWriter out = new PrintWriter(fw);
		out.print(text);
		out.close();
		fw.close();
		// PrintWriter keeps write errors to itself, such as a full storage.
		if (out.checkError())
			throw new IOException("Cannot write " + vPath);
	}   // writeTextFileFromString()

	/**
	 * clear clipboard, by writing empty string to it
	 */
	public static void clearClipboard(Context mainActivity)
	{
		ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("", "");		// ClipData.newPlainText(label, text);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * read/retrieve text from clipboard
	 */
	public static String getTextFromClipboard(Context mainActivity)
	{
		ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = clipboard.getPrimaryClip();
		if (clip != null)
		{
			// Only the first item of the clip is read. A non-text item yields null.
			CharSequence clipText = clip.getItemAt(0).getText();
			String text = clipText != null ? clipText.toString() : null;
			return text;
		}
		else
			return null;
	}

	/**
	 * write text to system clipboard
	 */
	public static void writeTextToClipboard(Context mainActivity, String label, String text)
	{
		ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(label, text);
		clipboard.setPrimaryClip(clip);
	}


}   // class Utils
