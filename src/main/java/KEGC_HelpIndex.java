/*
 * Runs in its own thread to open help for one topic by starting an external command chosen from
 * the operating-system flags on KEGC_Client. On Windows, an os.name of exactly "Windows 95" leads
 * to a browser command built from help.properties, while any other Windows name runs help.bat.
 * UNIX runs help.sh and OS/2 runs keghelp.cmd through cmd /c. The process is started but not
 * waited on, and a failure to start it is reported and logged through the parent.
 */
import com.rallanix.art.common.KEG_Message;
import com.rallanix.art.common.KEG_ResourceTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

public final class KEGC_HelpIndex extends Thread implements KEG_ResourceTable {

	public static String ID = "@(#) $Header: /aimcvs/root/keg/KEGC_HelpIndex.java,v 1.1.1.1 2004/09/03 16:35:34 devuser Exp $ ";
	public static String MAINT = "@(#) 1-5TY9A,1-11186016";
	private static final String HELP_INFO_FILENAME = "help.properties";
	private KEGC_Client parent;
	private String moduleName;

	/**
	 * The topic becomes the last argument of the command, or the file name on the Windows 95 path.
	 */
	public KEGC_HelpIndex(KEGC_Client parent, String topic) {
		this.parent = parent;
		moduleName = topic;
	}

	private String getWindows98Command() {
		String retVal = "";
		// keys for properties.
		final String SYS_BROWSER_LOC = "keg.help.browser";
		final String SYS_HELP_PATH = "keg.help.path";
		final String SYS_HELP_SUFFIX = "keg.help.suffix";
		final String SYS_FILE_SEPARATOR = "file.separator";
		final String SYS_USER_DIR = "user.dir";

		String fileSep = System.getProperty(SYS_FILE_SEPARATOR);
		String quote = "\"";

		// app user directory.
		String appDir = System.getProperty(SYS_USER_DIR);

		// initialize property defaults.
		String browserLoc = "C:" + fileSep + "Program Files" + fileSep + "Internet Explorer" + fileSep + "iexplore.exe";
		String helpPath = appDir + fileSep + "help";
		String helpSuffix = "htm";
		String quotedFilename = "";

		// get Windows 9x help system properties.
		Properties props = new Properties();
		// If help.properties is missing, every default stays in place; a read error is logged, and
		// the defaults still apply to any key that was not loaded.
		File prop_file = new File(HELP_INFO_FILENAME);
		if (prop_file.exists()) {
			try (FileInputStream in = new FileInputStream(prop_file)) {
				props.load(in);
			} catch (IOException io) {
				parent.putStackTrace(io);
			}
		}

		// retrieve properties.
		browserLoc = props.getProperty(SYS_BROWSER_LOC, browserLoc);
		helpPath = props.getProperty(SYS_HELP_PATH, helpPath);
		helpSuffix = props.getProperty(SYS_HELP_SUFFIX, helpSuffix);
		// For topic setup with the default keys, this is the help folder under user.dir followed
		// by setup.htm.
		quotedFilename = helpPath + fileSep + moduleName + '.' + helpSuffix;

		retVal = quote + browserLoc + quote + ' ' + quote + quotedFilename + quote;

		return retVal;

	}

	private String getWindowsCommand() {
		String retStatement = "";
		if (isWindows95Variant()) {
			retStatement = getWindows98Command();
		} else {
			retStatement = new StringBuffer("help.bat") // No I18N
					.append(' ').append(moduleName).toString();
		}
		return retStatement;
	}

	/**
	 * Matches os.name exactly, so any other Windows name takes the help.bat route.
	 */
	private boolean isWindows95Variant() {
		boolean flag = false;
		final String SYS_OS_NAME = "os.name";
		String osName = System.getProperty(SYS_OS_NAME);
		if (osName != null) {
			if (osName.equals("Windows 95")) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Splits os.version on dots and returns true for version 4.10 or above, or for any major above
	 * 4. For example, 4.10.2222 gives true, while 4.0.950 gives false because its minor 0 is below
	 * 10.
	 */
	private boolean isWindows98() {
		boolean flag = false;
		final String SYS_OS_NAME = "os.name";
		final String SYS_OS_VERSION = "os.version";
		String osName = System.getProperty(SYS_OS_NAME);
		String osVersion = System.getProperty(SYS_OS_VERSION);
		if (osName != null) {
			if (osName.equals("Windows 95")) {
				StringTokenizer st = new StringTokenizer(osVersion, ".");
				String[] numbers = null;
				int total = st.countTokens();
				if (total > 0) {
					numbers = new String[total];
					try {
						for (int i = 0; i < total; i++) {
							numbers[i] = (String) st.nextElement();
						}
					} catch (NoSuchElementException nse) {
						parent.putStackTrace(nse);
					}
				}
				// Missing parts count as zero, so a version of just 5 gives major 5 and returns
				// true.
				int major = (total > 0) ? Integer.parseInt(numbers[0]) : 0;
				int minor = (total > 1) ? Integer.parseInt(numbers[1]) : 0;
				int bugFix = (total > 2) ? Integer.parseInt(numbers[2]) : 0;
				if (major >= 4 && minor >= 10) {
					flag = true;
				} else if (major > 4) {
					flag = true;
				}
			}
		}
		return flag;
	}

	public void run() {
		try {
			String command = "";
			// The flags are checked in this order, and only the first true one chooses a command.
			if (KEGC_Client.bOsWindow) {
				command = getWindowsCommand();
				if (parent.isDebug()) {
					KEG_Message.putLog("MSG_CHI003", command);
				}
				Runtime.getRuntime().exec(command);
			} else if (KEGC_Client.bOsUNIX) {
				command = new StringBuffer("help.sh").append(' ') // NO
						// I18N
						.append(moduleName).toString();
				if (parent.isDebug()) {
					KEG_Message.putLog("MSG_CHI003", command);
				}
				Runtime.getRuntime().exec(command);
			} else if (KEGC_Client.bOsOS2) {
				// on OS/2 the .cmd file is started through "cmd /c"
				command = new StringBuffer("cmd /c keghelp.cmd") // NO I18N
						.append(' ').append(moduleName).toString();
				if (parent.isDebug()) {
					KEG_Message.putLog("MSG_CHI003", command);
				}
				Runtime.getRuntime().exec(command);
			}

			// This success message is written even when no OS flag matched and nothing was
			// started.
			KEG_Message.put("MSG_CHI001");
		} catch (Exception e) {
			KEG_Message.put("MSG_CHI002", e.toString());
			parent.putStackTrace(e);
		}
	}
}
