/*
 * Both modes send JTZUVersionCheck's log lines through one PrintWriter on standard output, then
 * print the answer with System.out only after flushing that writer, so the answer is always the
 * last line.
 */
import java.io.File;
import java.io.PrintWriter;

/**
 * Checks an SDK's time zone data version. With an SDK folder and an update folder it prints
 * whether the SDK is up to date; with an SDK folder only it prints the SDK's tzdata version.
 */
public class CheckTimeZone {
	public static void main(String[] args) {
		PrintWriter logger = new PrintWriter(System.out);
		// Any argument count other than one or two falls through to the usage line.
		if (args.length == 2) {
			JTZUVersionCheck check = new JTZUVersionCheck(new File(args[0]), new File(args[1]), logger);
			boolean uptodate = check.isTimeZoneVersionUptodate();
			logger.flush();
			System.out.println(uptodate);
		} else if (args.length == 1) {
			JTZUVersionCheck check = new JTZUVersionCheck(new File(args[0]), logger);
			String currentVersion = check.retrieveCurrentTZVersion();
			logger.flush();
			System.out.println(currentVersion);
		} else {
			System.out.println("usage: CheckTimeZone SDK_DIR [UPDATE_DIR]");
		}
	}
}
