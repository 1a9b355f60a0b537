import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the time zone data version of an SDK and of an update folder and compares them. The
 * one-argument constructor only sets the Java version, leaving both versions null. Every method
 * writes to Logger, so it must not be null.
 */
public class JTZUVersionCheck {
	File m_sdkDirectory = null;
	File m_timezoneDirectory = null;
	String m_searchString; // The version string to search.
	String m_searchFileName; // The file name where version string is present.
	String m_fileSeparator;
	String m_osName;
	String m_javaVersion; // the Java version of the SDK specified.
	String m_currentVersion = null; // the TimeZone version of the SDK specified.
	String m_updateVersion = null; // the new TimeZone version of the time zone version folder's TimeZone files.
	boolean m_tzInfoExists = false;
	PrintWriter Logger = null;
	
	// The following is the start and end indices of the Version string in ZoneInfoMappings file, which is present in core.jar.
	final int startIndex = 11;
	/**
	 * Reads the characters at positions 11 through 21 of the first line, 11 characters in all (22
	 * - 11). A line shorter than 22 characters throws StringIndexOutOfBoundsException. The
	 * surrounding catch handles it and the version stays null.
	 */
	final int endIndex = 22;
	
	/**
	 * Constructor that determines the current and the update TimeZone versions.
	 * @param sdkLoc - SDK Location.
	 * @param tzInfoLoc - TimezoneInfo directory location.
	 */
	public JTZUVersionCheck(File sdkLoc, File tzInfoLoc, PrintWriter logger){
		Logger = logger;
		m_fileSeparator = System.getProperty("file.separator");
		m_osName = System.getProperty("os.name");
		m_sdkDirectory = sdkLoc;
		m_timezoneDirectory = tzInfoLoc;
		m_searchString = "tzdata";
		setJavaVersion();
		// Only "1.4" reads the binary ZoneInfoMappings; every other Java version reads a text
		// "Version" file. setJavaVersion must run first, because a null Java version makes equals
		// throw NullPointerException.
		if (getJavaVersion().equals("1.4")) {
			m_searchFileName = "ZoneInfoMappings";
		}else {
			m_searchFileName = "Version";
		}
		// The current version is read before validation. The update version is read only when
		// validateTimeZoneInfo set the flag. For Java versions other than 1.4, 1.3.1 and 1.2.2 the
		// flag stays false, so m_updateVersion stays null.
		m_currentVersion = retrieveCurrentTZVersion();
		validateTimeZoneInfo();
		if (TimeZoneInfoExists()){
			m_updateVersion = retrieveUpdateTZVersion(m_timezoneDirectory);
		}
	}
	
	/**
	 * Constructor that only determines the Java Version.
	 * @param sdkLoc - SDK Location.
	 */
	public JTZUVersionCheck(File sdkLoc, PrintWriter logger){
		Logger = logger;
		m_fileSeparator = System.getProperty("file.separator");
		m_osName = System.getProperty("os.name");
		m_sdkDirectory = sdkLoc;
		m_searchString = "tzdata";
		setJavaVersion();
		if (getJavaVersion().equals("1.4")) {
			m_searchFileName = "ZoneInfoMappings";
		}else {
			m_searchFileName = "Version";
		}
	}
	
	public void setJavaVersion(){
		// Get the Java Version of the SDK specified.
		m_javaVersion = JTZUJavaManager.getJavaVersion(m_sdkDirectory, m_osName, m_fileSeparator, Logger);
	}
	
	private String getJavaVersion(){
		return(m_javaVersion);
	}
	
	/**
	 * This method returns the SDK TimeZone version based on the Java Version.
	 */
	public String retrieveCurrentTZVersion(){
		if (getJavaVersion().equals("1.4")){
			return(retrieveHigherJDKCurrentTZVersion());
		} else {
			return(retrieveLowerJDKCurrentTZVersion());
		}
	}
	
	/**
	 * This method returns the SDK TimeZone version for JDK Versions below 1.4, read from rt.jar.
	 */
	public String retrieveLowerJDKCurrentTZVersion(){
		JarFile rtJarFile = null;
		try {
			String rtFileName = new StringBuffer().append(m_sdkDirectory).append(m_fileSeparator)
								.append("lib").append(m_fileSeparator).append("rt.jar").toString();
			File rtFile = new File (rtFileName);
			if(!rtFile.exists()) {
				Logger.println(rtFile + " doesn't exist.");
				Logger.flush();
				return null;
			}
			Logger.println("Retrieving version from - " + rtFileName );
			String currentVersion = null;
			rtJarFile = new JarFile(rtFileName);
			Enumeration rtFiles = rtJarFile.entries();
			JarEntry e = null;
			Logger.println("Version file - " + m_searchFileName);
			while(rtFiles.hasMoreElements()) {
				e = (JarEntry)rtFiles.nextElement();
				// Matches the full entry name ignoring case, so only an entry at the jar root
				// qualifies.
				if (e.getName().equalsIgnoreCase(m_searchFileName)) {
					BufferedReader reader = null;
					try {
					// read the Version file's contents for the Version information.
					reader = new BufferedReader(new InputStreamReader(rtJarFile.getInputStream(e)));			
					String tempLine = reader.readLine();
					if (tempLine != null){
						Logger.println("Content of Version file - " + tempLine);
						// Copy the version string from the content.
						String tempVersion = tempLine.substring(0, tempLine.length());
						Logger.println("versionString - " + tempVersion);
						Logger.flush();
						if (tempVersion.startsWith(m_searchString)) {
							// Collect the version string for comparison later.
							currentVersion = tempVersion;
						} else {
							Logger.println("Did not find the version string in Version file.");
							Logger.flush();
						}
					} else {
						Logger.println("Version file contains blank lines.");
						Logger.flush();
					}
					} catch (Exception fnfe) {
						Logger.println("Error occurred while reading "+m_searchFileName+" "+ fnfe.getMessage());
						Logger.flush();
						System.out.println("Error occurred while reading "+m_searchFileName+" "+ fnfe.getMessage());
						fnfe.printStackTrace();
					}finally {
						try {
							if (reader != null) reader.close();
						} catch (IOException ioe) {
							Logger.println("Error occurred while closing "+m_searchFileName+" "+ ioe.getMessage());
							Logger.flush();
							System.out.println("Error occurred while closing "+m_searchFileName+" "+ ioe.getMessage());
							ioe.printStackTrace();
						}
					}
					// the Version file was found; no need to search further.
					return (currentVersion);
				}
			}
			if (currentVersion == null){
				Logger.println("The rt.jar file doesn't have Version file.");
				Logger.flush();
			}
			return (currentVersion);
		} catch (Exception ex) {
			Logger.println("Exception occurred while retrieving version from rt file."+ex.getMessage());
			Logger.flush();
			ex.printStackTrace();
			return null;
		} finally {
			try {
				if (rtJarFile != null) rtJarFile.close();
			} catch (IOException ioe) {
				Logger.println("Error occurred while closing rt.jar "+ ioe.getMessage());
				Logger.flush();
			}
		}
	}
	
	/**
	 * This method returns the SDK TimeZone version for JDK Version 1.4.
	 */
	public String retrieveHigherJDKCurrentTZVersion(){
		JarFile coreJarFile = null;
		try {
			String coreFileName = null;
			// check if the OS is Solaris or HP; if yes get the version information from the zi
			// Directory instead of core.jar.
			if(!(m_osName.startsWith("SunOS") || m_osName.startsWith("HP-UX"))){
				coreFileName =  new StringBuffer().append(m_sdkDirectory)
									.append(m_fileSeparator).append("lib")
									.append(m_fileSeparator).append("core.jar").toString();
				File coreFile = new File(coreFileName);
				if(!coreFile.exists()) {
					Logger.println(coreFile + " doesn't exist.");
					Logger.flush();
					return null;
				}
				Logger.println("Retrieving version from - " + coreFileName );
				String currentVersion = null;
				coreJarFile = new JarFile(coreFileName);
				Enumeration coreFiles = coreJarFile.entries();
				JarEntry e = null;
				// Jar entry names always use '/', whatever the platform's file separator is.
				String zoneInfoMappings = new String("zi/"+m_searchFileName);
				Logger.println("ZoneInfoMappings file - " + zoneInfoMappings);
				// parse through the contents of the core.jar to check for zi/ZoneInfoMappings file.
				while(coreFiles.hasMoreElements() || currentVersion != null){
					e = (JarEntry)coreFiles.nextElement();
					if (e.getName().equalsIgnoreCase(zoneInfoMappings)) {
						BufferedReader reader = null;
						try {
						// read the ZoneInfoMappings file's contents for the Version information.
						reader = new BufferedReader(new InputStreamReader(coreJarFile.getInputStream(e), "ISO-8859-1"));			
						String tempLine = reader.readLine();
						if (tempLine != null){
							Logger.println("Content of ZoneInfoMappings file - " + tempLine);
							// Copy the version string from the content.
							String tempVersion = tempLine.substring(startIndex, endIndex);
							Logger.println("versionString - " + tempVersion);
							Logger.flush();
							if (tempVersion.startsWith(m_searchString)) {
								// Collect the version string for comparison later.
								currentVersion = tempVersion;
							} else {
								Logger.println("Did not find the version string in ZoneInfoMappings file.");
								Logger.flush();
							}
						} else {
							Logger.println("ZoneInfoMappings file contains blank lines.");
							Logger.flush();
						}
						} catch (Exception fnfe) {
							Logger.println("Error occurred while reading "+zoneInfoMappings+" "+ fnfe.getMessage());
							Logger.flush();
							System.out.println("Error occurred while reading "+zoneInfoMappings+" "+ fnfe.getMessage());
							fnfe.printStackTrace();
						}finally {
							try {
								if (reader != null) reader.close();
							} catch (IOException ioe) {
								Logger.println("Error occurred while closing "+zoneInfoMappings+" "+ ioe.getMessage());
								Logger.flush();
								System.out.println("Error occurred while closing "+zoneInfoMappings+" "+ ioe.getMessage());
								ioe.printStackTrace();
							}
						}
						// Returns after the first matching entry, found or not.
						return (currentVersion);
					}
				}
				if (currentVersion == null){
					Logger.println("The core.jar file doesn't have ZoneInfoMappings file.");
					Logger.flush();
				}
				return (currentVersion);
			}// osname
			String ziDirectory = new StringBuffer().append(m_sdkDirectory.getPath())
									.append(m_fileSeparator).append("lib")
									.append(m_fileSeparator).append("zi").toString();
			File zoneDirectory = new File(ziDirectory);
			//	Collect the tzdata vvvvc version from the ZoneInfoMappings file.
			return(retrieveHigherJDKUpdateTZVersion(zoneDirectory));
		}catch (Exception ex) {
			Logger.println("Exception occurred while retrieving version from core.jar file."+ex.getMessage());
			Logger.flush();
			ex.printStackTrace();
			return null;
		} finally {
			try {
				if (coreJarFile != null) coreJarFile.close();
			} catch (IOException ioe) {
				Logger.println("Error occurred while closing core.jar "+ ioe.getMessage());
				Logger.flush();
			}
		}
	}

	/**
	 * This method returns the Time Zone Version of the update utility.
	 */
	public String retrieveUpdateTZVersion(File tzFolder){
		if (getJavaVersion().equals("1.4")){
			// These subfolders match the ones validateTimeZoneInfo checks: zi for 1.4, 1.2.2 for
			// 1.2.2, and the folder itself for everything else, including 1.3.1.
			return(retrieveHigherJDKUpdateTZVersion(new File(tzFolder.getPath()+m_fileSeparator+"zi")));
		} else if (getJavaVersion().equals("1.2.2")){
			return(retrieveLowerJDKUpdateTZVersion(new File(tzFolder.getAbsolutePath()+m_fileSeparator+"1.2.2")));
		} else {
			return(retrieveLowerJDKUpdateTZVersion(tzFolder));
		}
		
	}
	/**
	 * This method returns the update TimeZone version for JDK Versions below 1.4.
	 */
	public String retrieveLowerJDKUpdateTZVersion(File zoneDirectory){
		Logger.println("Retrieving version from " + zoneDirectory.getAbsolutePath());
		Logger.flush();
		// Get the list of files present in the directory.
		String[] ziFiles = null;
		ziFiles = zoneDirectory.list();
		// File.list returns null when the path is not a directory or cannot be read.
		if(ziFiles == null) {
			Logger.println("Version file doesn't exist in the new Timezone Files provided with the tool.");
			Logger.flush();
			return null;
		}
		int j;
		String newVersion = null;
		for (j=0;(j < ziFiles.length); j++){
			// Matched ignoring case, but the file is then opened under m_searchFileName's own
			// spelling.
			if (ziFiles[j].equalsIgnoreCase(m_searchFileName)) {
				File versionFile = new File(zoneDirectory,m_searchFileName);
				Logger.println("Version file - " + versionFile.getAbsolutePath());
				Logger.flush();
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(new FileInputStream(versionFile)));			
					String tempLine = reader.readLine();
					if (tempLine != null){
						Logger.println("Content of Version file - " + tempLine);
						String tempVersion = tempLine.substring(0, tempLine.length());
						Logger.println("versionString - " + tempVersion);
						if (tempVersion.startsWith(m_searchString)){
							// Collect the versionString.
							newVersion = tempVersion;
						}else {
							Logger.println("Did not find the version string in Version file.");
							Logger.flush();
						}
					} 
				} catch (Exception fnfe) {
					Logger.println("Error occurred while reading "+versionFile+" "+ fnfe.getMessage());
					Logger.flush();
					System.out.println("Error occurred while reading "+versionFile+" "+ fnfe.getMessage());
					fnfe.printStackTrace();
				}finally {
					try {
						if (reader != null) reader.close();
					} catch (IOException ioe) {
						Logger.println("Error occurred while closing "+versionFile+" "+ ioe.getMessage());
						Logger.flush();
						System.out.println("Error occurred while closing "+versionFile+" "+ ioe.getMessage());
						ioe.printStackTrace();
					}
				}
				// Only the first matching name is read.
				break;
			}// if
		}// for 
		return(newVersion);
	}
	
	/**
	 * This method returns the Update TimeZone version of the specified TZU folder for JDK Version 1.4.
	 */
	public String retrieveHigherJDKUpdateTZVersion(File zoneDirectory){
		Logger.println("Retrieving version from " + zoneDirectory.getAbsolutePath());
		Logger.flush();
		// Get the list of files present in the zi directory.
		String[] ziFiles = null;
		ziFiles = zoneDirectory.list();
		if(ziFiles == null) {
			Logger.println("ZoneInfoMappings file doesn't exist in the new Timezone Files provided with the tool.");
			Logger.flush();
			return null;
		}
		int j;
		String newVersion = null;
		for (j=0;(j < ziFiles.length); j++){
					// Same scan as retrieveLowerJDKUpdateTZVersion, but the version is cut from
					// fixed offsets of the binary file.
					if (ziFiles[j].equalsIgnoreCase(m_searchFileName)) {
						File zoneMappingFile = new File(zoneDirectory,m_searchFileName);
						Logger.println("ZoneInfoMappings file - " + zoneMappingFile.getAbsolutePath());
						Logger.flush();
						BufferedReader reader = null;
						try {
							// ISO-8859-1 keeps the offsets equal to byte positions, as when
							// reading from core.jar.
							reader = new BufferedReader(new InputStreamReader(new FileInputStream(zoneMappingFile),"ISO-8859-1"));			
							String tempLine = reader.readLine();
							if (tempLine != null){
								Logger.println("Content of ZoneInfoMappings file - " + tempLine);
								String tempVersion = tempLine.substring(startIndex, endIndex);
								Logger.println("versionString - " + tempVersion);
								if (tempVersion.startsWith(m_searchString)){
									// Collect the versionString.
									newVersion = tempVersion;
								}else {
									Logger.println("Did not find the version string in ZoneInfoMappings file.");
									Logger.flush();
								}
							} 
						} catch (Exception fnfe) {
							Logger.println("Error occurred while reading "+zoneMappingFile+" "+ fnfe.getMessage());
							Logger.flush();
							System.out.println("Error occurred while reading "+zoneMappingFile+" "+ fnfe.getMessage());
							fnfe.printStackTrace();
						}finally {
							try {
								if (reader != null) reader.close();
							} catch (IOException ioe) {
								Logger.println("Error occurred while closing "+zoneMappingFile+" "+ ioe.getMessage());
								Logger.flush();
								System.out.println("Error occurred while closing "+zoneMappingFile+" "+ ioe.getMessage());
								ioe.printStackTrace();
							}
						}
						break;
					}// if
		}// for 
		return(newVersion);
	}

	/**
	 * This method validates the components of the TimeZoneUpdate Folder based on the Java Version.
	 * Only the files needed to read the version are checked here.
	 */
	public void validateTimeZoneInfo(){
		// Only these three Java versions set the flag. Any other version leaves it at its current
		// value, false unless set earlier.
		if (getJavaVersion().equals("1.4")){
			// check if 'zi' directory exists or not.
			File ziDir = new File (m_timezoneDirectory + m_fileSeparator +"zi");
			Logger.println("zi "+ ziDir.getAbsolutePath());
			if(!(ziDir.exists() && ziDir.isDirectory())) {
				Logger.println("zi Directory "+ ziDir.getAbsolutePath() + " doesn't exist in the TimeZoneInfo Directory.");
				Logger.flush();
				setTimeZoneInfoExists(false);
			} else {
				// check for the ZoneInfoMappings file.
				File ziFile = new File(m_timezoneDirectory + m_fileSeparator +"zi"+m_fileSeparator+"ZoneInfoMappings");
				Logger.println("ZoneInfoMappings file "+ ziFile.getAbsolutePath());
				if(!(ziFile.exists())) {
					Logger.println("ZoneInfoMappings File "+ ziFile.getAbsolutePath() + " doesn't exist in the TimeZoneInfo Directory.");
					Logger.flush();
					setTimeZoneInfoExists(false);
				}else{
					setTimeZoneInfoExists(true);
				}
			}		
		}else if (getJavaVersion().equals("1.3.1")){			
			// check for the TimeZone.class file.
			File tzFile = new File(m_timezoneDirectory + m_fileSeparator 
								+"java" + m_fileSeparator+"util"+m_fileSeparator+"TimeZone.class" );
			// os.name must equal "HP-UX" or "SunOS" exactly, ignoring case, to pick the platform
			// subfolder. Any other name uses java/util directly under the folder.
			if (m_osName.equalsIgnoreCase("HP-UX")){
				tzFile = new File(m_timezoneDirectory + m_fileSeparator 
								+ "HP131" + m_fileSeparator
								+"java" + m_fileSeparator+"util"+m_fileSeparator+"TimeZone.class" );
			} else if (m_osName.equalsIgnoreCase("SunOS")){
				tzFile = new File(m_timezoneDirectory + m_fileSeparator 
							+ "Sun131" + m_fileSeparator
							+"java" + m_fileSeparator+"util"+m_fileSeparator+"TimeZone.class" );
			}
			Logger.println("TimeZone.class path "+tzFile.getAbsolutePath());
			if(!tzFile.exists()) {
				Logger.println("1.3.1 TimeZone.class "+ tzFile.getAbsolutePath() + " doesn't exist in the TimeZoneInfo Directory.");
				Logger.flush();
				setTimeZoneInfoExists(false);
			}else {
				// For 1.3.1 the Version file sits at the folder root even when TimeZone.class is
				// under a platform subfolder.
				File versionFile = new File (m_timezoneDirectory + m_fileSeparator + "Version");
				Logger.println("1.3.1 Version file "+ versionFile.getAbsolutePath());
				if(!versionFile.exists()) {
					Logger.println("1.3.1 Version File "+ versionFile.getAbsolutePath() + " doesn't exist in the TimeZoneInfo Directory.");
					Logger.flush();
					setTimeZoneInfoExists(false);
				} else {
					setTimeZoneInfoExists(true);
				}
			}
		}else if (getJavaVersion().equals("1.2.2")){
			// For 1.2.2 both TimeZone.class and Version live under the 1.2.2 subfolder.
			File tzFile = new File(m_timezoneDirectory + m_fileSeparator 
					+ "1.2.2"
					+ m_fileSeparator
					+"java" + m_fileSeparator+"util"+m_fileSeparator+"TimeZone.class" );
			Logger.println("TimeZone.class path "+tzFile.getAbsolutePath());
			if(!tzFile.exists()) {
				Logger.println("1.2.2 TimeZone.class "+ tzFile.getAbsolutePath() + " doesn't exist in the TimeZoneInfo Directory.");
				Logger.flush();
				setTimeZoneInfoExists(false);
			}else {
				File versionFile = new File (m_timezoneDirectory + m_fileSeparator 
						+ "1.2.2"
						+ m_fileSeparator
						+ "Version");
				Logger.println("Version file "+ versionFile.getAbsolutePath());
				if(!versionFile.exists()) {
					Logger.println("1.2.2 Version File "+ versionFile.getAbsolutePath() + " doesn't exist in the TimeZoneInfo Directory.");
					Logger.flush();
					setTimeZoneInfoExists(false);
				} else {
					setTimeZoneInfoExists(true);
				}
			}
		}
	}

	/**
	 * sets the boolean to indicate whether Time Zone Folder for the JDK provided exists or not.
	 * @param value
	 */
	public void setTimeZoneInfoExists(boolean value) {
		m_tzInfoExists = value;
		return;
	}
	
	/**
	 * This method returns a boolean to indicate whether the TimeZone Folder exists or not.
	 */
	public boolean TimeZoneInfoExists() {
		return (m_tzInfoExists);
	}
	
	/**
	 * This method compares the two versions and then return a boolean accordingly.
	 */
	public boolean isTimeZoneVersionUptodate() {
		// Either version may be null here; it is logged as "null".
		Logger.println("updateVersion - "+m_updateVersion);
		Logger.println("currentVersion - "+m_currentVersion);
		if (m_updateVersion != null && m_currentVersion != null) {
			// String.compareTo orders strings lexicographically by char. The result is "up to
			// date" when the update version is equal to or earlier than the current one. When one
			// string is a prefix of the other, the shorter sorts first.
			if (m_updateVersion.compareTo(m_currentVersion) <= 0) { 
				return true;
			} else {
				return false;
			}
		} else {
			// A missing version on either side counts as not up to date.
			return false;
		}
	}

}
