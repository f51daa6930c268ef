/*
 * Collects the program's shared constant values in one interface: a button size, image paths,
 * action command strings, file-chooser extension patterns with their Russian descriptions, and a
 * few display words. Nothing here holds state or runs code; other classes only read the values.
 * For example, FrameListener passes IMAGE_WARN to ImageFactory.getImage for its unsaved-changes
 * dialog.
 */
package sellaria.jedi;

/**
 * Fields in an interface are implicitly public, static and final, so the modifiers written below
 * add nothing; classes either implement the interface to use the names unqualified or write
 * Constants.X.
 */
public interface Constants {

	public static final int BUTTON_SIZE = 30;
	
	//Images
	public static final String IMAGE_LOGO	= "/images/logo.png";
	/**
	 * Each image path starts with a slash and names a PNG under /images; here it is only a string,
	 * and turning it into an icon is left to the loader that receives it, such as
	 * ImageFactory.getImage.
	 */
	public static final String IMAGE_NEW	= "/images/new.png";
	public static final String IMAGE_T_NEW	= "/images/t_new.png";
	public static final String IMAGE_OPEN	= "/images/open.png";
	public static final String IMAGE_SAVE	= "/images/save.png";
	public static final String IMAGE_IMPORT	= "/images/import.png";
	public static final String IMAGE_EXPORT	= "/images/export.png";
	public static final String IMAGE_RESULT	= "/images/result.png";
	public static final String IMAGE_FORWARD= "/images/forward.png";
	public static final String IMAGE_BACK	= "/images/back.png";
	public static final String IMAGE_JOIN	= "/images/join.png";
	public static final String IMAGE_PRINT	= "/images/print.png";
	public static final String IMAGE_OPEN_SMALL = "/images/open_small.png";
	public static final String IMAGE_OPEN_PLUS	= "/images/openplus.png";
	public static final String IMAGE_UP			= "/images/up.png";
	public static final String IMAGE_DOWN		= "/images/down.png";
	/**
	 * The constant name and file name differ here: IMAGE_DELETE points at remove.png.
	 */
	public static final String IMAGE_DELETE		= "/images/remove.png";
	public static final String IMAGE_ABOUT		= "/images/about.png";
	public static final String IMAGE_WARN		= "/images/warn.png";
	public static final String IMAGE_SWISS		= "/images/swiss.png";
	public static final String IMAGE_ACCEPT		= "/images/accept.png";
	public static final String IMAGE_CANCEL		= "/images/cancel.png";
	public static final String IMAGE_EDIT		= "/images/edit.png";
	/**
	 * Likewise IMAGE_ADD and IMAGE_APPEND point at teams_add.png and teams_append.png.
	 */
	public static final String IMAGE_ADD		= "/images/teams_add.png";
	public static final String IMAGE_APPEND		= "/images/teams_append.png";
	public static final String IMAGE_PREV		= "/images/prev.png";
	public static final String IMAGE_NEXT		= "/images/next.png";
	public static final String IMAGE_SELECT_ALL		= "/images/select_all.png";
	public static final String IMAGE_CLEAR_ALL		= "/images/clear_all.png";
	public static final String IMAGE_INVERT			= "/images/invert.png";
	public static final String IMAGE_START			= "/images/start.png";
	public static final String IMAGE_STOP			= "/images/stop.png";
	public static final String IMAGE_WRITE			= "/images/write.png";
	public static final String IMAGE_ZOOM_IN		= "/images/zoom_in.png";
	public static final String IMAGE_ZOOM_OUT		= "/images/zoom_out.png";
	public static final String IMAGE_ZOOM_SCALE		= "/images/zoom_scale.png";
	
	//Actions
	public static final String COMMAND_NEW		= "NewTable";
	/**
	 * Command values are plain strings, so no two should share a value, or code that compares them
	 * could not tell the actions apart.
	 */
	public static final String COMMAND_LOAD		= "LoadTable";
	public static final String COMMAND_SAVE		= "SaveTable";
	public static final String COMMAND_SAVE_AS	= "SaveTableAs";
	public static final String COMMAND_IMPORT	= "ImportTable";
	public static final String COMMAND_EXPORT	= "ExportTable";
	public static final String COMMAND_TEAM_EDIT		= "TeamEdit";
	public static final String COMMAND_SHOW_RESULT		= "ShowResult";
	/**
	 * These two lack the COMMAND_ prefix but sit in the same group of action strings.
	 */
	public static final String GROUPS_INIT		= "InitGroups";
	public static final String GROUPS_SET		= "SetGroups";
	public static final String COMMAND_JOIN		= "JoinTables";
	public static final String COMMAND_CHAMP	= "ChampionshipResult";
	public static final String COMMAND_SWISS	= "SwissCupResult";
	public static final String COMMAND_SAVE_HTML		= "SaveHTML";
	public static final String COMMAND_SAVE_HTML_FULL	= "SaveHTMLFull";
	public static final String COMMAND_PRINT			= "Print";
	public static final String COMMAND_APPEND			= "AppendTables";
	public static final String COMMAND_CITY_SHORT		= "CityShort";
	public static final String COMMAND_CITY_FULL		= "CityFull";
	/**
	 * The value "cCaptain" is used exactly as written, so code that matches it should refer to
	 * this constant rather than retype the string.
	 */
	public static final String COMMAND_CAPTAIN			= "cCaptain";
	
	//Sets of filters for open-save file dialogs
	public static final String FILTER_ALL	= "*.w3w; *.cgk; *.xml";
	/**
	 * Each filter is a pattern string, and FILTER_ALL and FILTER_HTML join several patterns with
	 * "; ", so any code that splits them needs that separator.
	 */
	public static final String FILTER_TXT	= "*.txt";
	public static final String FILTER_W3W	= "*.w3w";
	public static final String FILTER_CGK	= "*.cgk";
	public static final String FILTER_XML	= "*.xml";
	public static final String FILTER_CSV	= "*.csv";
	public static final String FILTER_HTML	= "*.html; *.htm";
	
	//File names for open-save dialogs
	public static final String FNAME_ALL	= "Все файлы данных";
	/**
	 * Each FNAME value is the Russian description for the FILTER with the same suffix; for
	 * example, FNAME_CSV labels FILTER_CSV, and FNAME_ALL ("All data files") pairs with
	 * FILTER_ALL.
	 */
	public static final String FNAME_TXT	= "Текстовые файлы";
	public static final String FNAME_W3W	= "Файлы данных JEdI";
	public static final String FNAME_CGK	= "Файлы данных ХаЗа, Оракул";
	public static final String FNAME_XML	= "XML файлы";
	public static final String FNAME_CSV	= "CSV файлы";
	public static final String FNAME_HTML	= "HTML файлы";
	
	
	//Random word
	public static final String ABOUT	= "About";
	public static final String ASTERIX	= "*"; 
	public static final String TITLE	= "JEdI";
	/**
	 * TITLE_N, TITLE_NAME and TITLE_RES are Russian labels for a number sign, "team name" and
	 * "result".
	 */
	public static final String TITLE_N	= "№";
	public static final String TITLE_NAME	= "Название команды";
	public static final String TITLE_RES	= "Результат";
	
	
	
}
