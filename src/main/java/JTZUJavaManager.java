/*
 * Builds the path of bin/java, or bin/java.exe on Windows, under the SDK folder and runs it with
 * -version. It then takes the first quoted version string from the output and shortens it. Every
 * failure is logged to the given PrintWriter and returned as an empty string rather than thrown.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * Finds the Java version of an SDK by running that SDK's own launcher with -version.
 */
public class JTZUJavaManager {

	/**
	 * This method returns "1.4" for any 1.4.x SDK, otherwise the version without its update
	 * suffix (1.3.1_20 gives 1.3.1), or "" when the launcher can't be run or prints no version.
	 */
	public static String getJavaVersion(File sdkDirectory, String osName, String fileSeparator, PrintWriter Logger){
		StringBuffer launcher = new StringBuffer().append(sdkDirectory).append(fileSeparator)
								.append("bin").append(fileSeparator).append("java");
		if (osName.startsWith("Windows")) {
			launcher.append(".exe");
		}
		String javaFileName = launcher.toString();
		if (!new File(javaFileName).exists()) {
			Logger.println(javaFileName + " doesn't exist.");
			Logger.flush();
			return "";
		}
		Logger.println("Retrieving Java version from - " + javaFileName);
		Logger.flush();
		BufferedReader reader = null;
		try {
			// The launcher prints the version line to its error stream.
			ProcessBuilder builder = new ProcessBuilder(new String[] {javaFileName, "-version"});
			// Merging the streams lets a single reader see the version line that the launcher
			// writes to its error stream.
			builder.redirectErrorStream(true);
			Process process = builder.start();
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String javaVersion = null;
			String tempLine = null;
			// Reading continues after a match, so all output is drained before waitFor.
			while ((tempLine = reader.readLine()) != null) {
				int versionIndex = tempLine.indexOf("version \"");
				// Without a match, versionIndex is -1 and the search starts at 8, so a quote may
				// still be found; the versionIndex check below rejects that line.
				int quoteIndex = tempLine.indexOf('"', versionIndex + 9);
				if (javaVersion == null && versionIndex >= 0 && quoteIndex >= 0) {
					javaVersion = tempLine.substring(versionIndex + 9, quoteIndex);
				}
			}
			process.waitFor();
			if (javaVersion == null) {
				Logger.println("Did not find the Java version in the output of " + javaFileName);
				Logger.flush();
				return "";
			}
			// Cut the update suffix from the first '_' or '-', e.g. 1.3.1_20 or 1.5.0-b64.
			javaVersion = javaVersion.split("[_-]")[0];
			// For example, 1.4.2 becomes 1.4, but 1.40 does not, because only "1.4" or a "1.4."
			// prefix matches.
			if (javaVersion.equals("1.4") || javaVersion.startsWith("1.4.")) {
				javaVersion = "1.4";
			}
			Logger.println("Java version - " + javaVersion);
			Logger.flush();
			return javaVersion;
		} catch (Exception ex) {
			Logger.println("Exception occurred while running " + javaFileName + " " + ex.getMessage());
			Logger.flush();
			return "";
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (Exception ioe) {
				Logger.println("Error occurred while closing the output of " + javaFileName + " " + ioe.getMessage());
				Logger.flush();
			}
		}
	}
}
