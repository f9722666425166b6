package pri.zxw.library.tool;

/**
 * Error kinds ServicesTool puts in a reply's arg2 (arg1 is 0 then).
 */
public class AppConstantError {
	/** the server did not answer in time */
	public static final Integer WEB_TIMEOUT = 408;
	/** no connection or another network failure */
	public static final Integer NETWORK_ERROR = 503;
}
