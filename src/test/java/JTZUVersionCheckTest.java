import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs JTZUVersionCheck on stand-in SDKs: a bin/java script that prints an old launcher's
 * version line, and a lib/rt.jar or lib/core.jar holding one entry.
 */
public class JTZUVersionCheckTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();
	PrintWriter Logger = new PrintWriter(new StringWriter());

	/** ZoneInfoMappings contents: 11 bytes, then the version at characters 11 to 21, then more. */
	static String mappings(String version) {
		return "\u00ac\u00ed\u0005zoneinfo" + version + "\u0000\u0001";
	}

	/** Writes a file, making its folders; null content writes nothing. */
	File file(File dir, String path, String content) throws Exception {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		if (content != null) {
			FileOutputStream out = new FileOutputStream(file);
			out.write(content.getBytes("ISO-8859-1"));
			out.close();
		}
		return file;
	}

	/** A stand-in SDK: bin/java prints javaVersion (none when null), lib/jarName holds entry. */
	File sdk(String javaVersion, String jarName, String entry, String content) throws Exception {
		File sdk = m_temp.newFolder();
		if (javaVersion != null) {
			file(sdk, "bin/java", "#!/bin/sh\necho 'java version \"" + javaVersion + "\"' >&2\n").setExecutable(true);
		}
		if (jarName != null) {
			JarOutputStream jar = new JarOutputStream(new FileOutputStream(file(sdk, "lib/" + jarName, null)));
			jar.putNextEntry(new JarEntry(entry));
			jar.write(content.getBytes("ISO-8859-1"));
			jar.close();
		}
		return sdk;
	}

	JTZUVersionCheck check(File sdk, File update) {
		return new JTZUVersionCheck(sdk, update, Logger);
	}

	@Test
	public void java14ReadsCoreJarAndUpdateZiFolder() throws Exception {
		File sdk = sdk("1.4.2", "core.jar", "zi/ZoneInfoMappings", mappings("tzdata2006a"));
		File update = m_temp.newFolder();
		file(update, "zi/ZoneInfoMappings", mappings("tzdata2007h"));
		JTZUVersionCheck check = check(sdk, update);
		assertEquals("tzdata2006a", check.m_currentVersion);
		assertEquals("tzdata2007h", check.m_updateVersion);
		assertTrue(check.TimeZoneInfoExists());
		assertFalse(check.isTimeZoneVersionUptodate());
		file(update, "zi/ZoneInfoMappings", mappings("tzdata2006a"));
		assertTrue(check(sdk, update).isTimeZoneVersionUptodate());
	}

	@Test
	public void java131ReadsRtJarAndUpdateFolderRoot() throws Exception {
		File sdk = sdk("1.3.1_20", "rt.jar", "Version", "tzdata2006a\n");
		File update = m_temp.newFolder();
		file(update, "java/util/TimeZone.class", "");
		file(update, "Version", "tzdata2005r\n");
		JTZUVersionCheck check = check(sdk, update);
		assertEquals("tzdata2006a", check.m_currentVersion);
		assertTrue(check.TimeZoneInfoExists());
		assertTrue(check.isTimeZoneVersionUptodate());
		file(update, "Version", "tzdata2007h\n");
		assertFalse(check(sdk, update).isTimeZoneVersionUptodate());
	}

	@Test
	public void java122ReadsUpdateSubfolder() throws Exception {
		File sdk = sdk("1.2.2", "rt.jar", "Version", "tzdata2006a\n");
		File update = m_temp.newFolder();
		file(update, "Version", "tzdata2005r\n");
		file(update, "1.2.2/java/util/TimeZone.class", "");
		file(update, "1.2.2/Version", "tzdata2007h\n");
		JTZUVersionCheck check = check(sdk, update);
		assertTrue(check.TimeZoneInfoExists());
		assertEquals("tzdata2007h", check.m_updateVersion);
		assertFalse(check.isTimeZoneVersionUptodate());
	}

	@Test
	public void sdkOnlyFindsJavaVersionAndReadsMatchingJar() throws Exception {
		JTZUVersionCheck check = new JTZUVersionCheck(sdk("1.4.2", "core.jar", "zi/ZoneInfoMappings", mappings("tzdata2006a")), Logger);
		assertEquals("1.4", check.m_javaVersion);
		assertEquals("tzdata2006a", check.retrieveCurrentTZVersion());
		check = new JTZUVersionCheck(sdk("1.3.1_20", "rt.jar", "Version", "tzdata2005r\n"), Logger);
		assertEquals("1.3.1", check.m_javaVersion);
		assertEquals("tzdata2005r", check.retrieveCurrentTZVersion());
	}

	@Test
	public void sunOsAndHpUxUsePlatformFolders() throws Exception {
		// Stand-ins are made here, under the machine's own os.name, before the process class is
		// needed under a foreign one.
		File sdk14 = sdk("1.4.2", null, null, null);
		file(sdk14, "lib/zi/ZoneInfoMappings", mappings("tzdata2006a"));
		File sdk131 = sdk("1.3.1", "rt.jar", "Version", "tzdata2006a\n");
		check(sdk131, m_temp.newFolder());
		String[][] platforms = {{"SunOS", "Sun131"}, {"HP-UX", "HP131"}};
		String osName = System.getProperty("os.name");
		try {
			for (String[] platform : platforms) {
				System.setProperty("os.name", platform[0]);
				assertEquals(platform[0], "tzdata2006a", new JTZUVersionCheck(sdk14, Logger).retrieveCurrentTZVersion());
				File update = m_temp.newFolder();
				file(update, platform[1] + "/java/util/TimeZone.class", "");
				file(update, "Version", "tzdata2007h\n");
				JTZUVersionCheck check = check(sdk131, update);
				assertTrue(platform[0], check.TimeZoneInfoExists());
				assertEquals(platform[0], "tzdata2007h", check.m_updateVersion);
			}
		} finally {
			System.setProperty("os.name", osName);
		}
	}

	@Test
	public void updateFolderLackingAPartIsRefused() throws Exception {
		File sdk14 = sdk("1.4.2", "core.jar", "zi/ZoneInfoMappings", mappings("tzdata2006a"));
		File sdk131 = sdk("1.3.1", "rt.jar", "Version", "tzdata2006a\n");
		File noZi = m_temp.newFolder();
		file(noZi, "ZoneInfoMappings", mappings("tzdata2007h"));
		File emptyZi = m_temp.newFolder();
		file(emptyZi, "zi/Other", "");
		File noTimeZone = m_temp.newFolder();
		file(noTimeZone, "Version", "tzdata2007h\n");
		File noVersion = m_temp.newFolder();
		file(noVersion, "java/util/TimeZone.class", "");
		JTZUVersionCheck[] checks = {check(sdk14, noZi), check(sdk14, emptyZi),
				check(sdk131, noTimeZone), check(sdk131, noVersion)};
		for (int i = 0; i < checks.length; i++) {
			assertFalse("case " + i, checks[i].TimeZoneInfoExists());
			assertFalse("case " + i, checks[i].isTimeZoneVersionUptodate());
		}
	}

	@Test
	public void sdkFaultsLeaveNoCurrentVersion() throws Exception {
		File update = m_temp.newFolder();
		file(update, "java/util/TimeZone.class", "");
		file(update, "Version", "tzdata2005r\n");
		assertNull(check(sdk("1.3.1", null, null, null), update).m_currentVersion);
		assertNull(check(sdk("1.4.2", null, null, null), update).m_currentVersion);
		assertNull(check(sdk("1.4.2", "core.jar", "zi/ZoneInfoMappings", "\u00ac\u00ed\u0005tzdata2006a"), update).m_currentVersion);
		assertNull(check(sdk("1.3.1", "rt.jar", "Version", "2006a tzdata\n"), update).m_currentVersion);
		JTZUVersionCheck check = check(sdk(null, "rt.jar", "Version", "tzdata2006a\n"), update);
		assertEquals("", check.m_javaVersion);
		assertFalse(check.isTimeZoneVersionUptodate());
	}

	@Test
	public void otherJavaVersionIsNotChecked() throws Exception {
		File update = m_temp.newFolder();
		file(update, "java/util/TimeZone.class", "");
		file(update, "Version", "tzdata2005r\n");
		JTZUVersionCheck check = check(sdk("1.5.0_22", "rt.jar", "Version", "tzdata2006a\n"), update);
		assertFalse(check.TimeZoneInfoExists());
		assertNull(check.m_updateVersion);
	}
}
