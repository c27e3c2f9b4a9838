package net.quasavio.repository;

/**
 * An class to simplify actions by providing constant strings for them
 */
public class RequestActions {
	/*constant strings for actions in the client*/
	/**
	 * Initialize action passed to the server
	 */
	public static final String ACTION_INITIALIZE	 			="in";
	/**
	 * News feed action passed to the server
	 */
	public static final String ACTION_NEWSFEED					="nf";
	/**
	 * Show alert window action passed to the server
	 */
	public static final String ACTION_SHOWALERT				="sa";
	/**
	 * Show FAQ action passed to the server
	 */
	public static final String ACTION_SHOWFAQ					="faq";
	/**
	 * Check for updates action passed to the server
	 */
	public static final String ACTION_CHECKFORUPDATES			="uc";
	/**
	 * Show the release log action passed to the server
	 */
	public static final String ACTION_SHOWRELEASELOG			="rl";
	/**
	 * Show the read me action passed to the server
	 */
	public static final String ACTION_SHOWREADME			="rm";
}
