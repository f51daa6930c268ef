/*
 * Accepts directories, plus files whose lowercased name ends with the extension of one FilterType.
 * It labels itself with the matching Constants name and pattern, so a file chooser can offer one
 * filter per format.
 */
package sellaria.jedi.chgk.io;

import sellaria.jedi.Constants;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Фильтр файлов одного типа для диалогов открытия и сохранения
 */
public class FlexibleFileFilter extends FileFilter {

	public enum FilterType { W3W, CGK, XML, CSV, TXT, HTML }

	private FilterType type;

	public FlexibleFileFilter(FilterType type) {
		this.type = type;
	}

	public FilterType getType() {
		return type;
	}

	@Override
	public boolean accept(File file) {
		// Directories must pass so the user can browse into them.
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName().toLowerCase();
		if (type == FilterType.HTML) {
			return name.endsWith(".html") || name.endsWith(".htm");
		}
		// The extension comes from the enum name, so CSV accepts "scores.CSV" because both sides
		// are lowercased; only HTML also takes ".htm".
		return name.endsWith("." + type.name().toLowerCase());
	}

	@Override
	public String getDescription() {
		switch (type) {
		case W3W: return Constants.FNAME_W3W + " (" + Constants.FILTER_W3W + ")";
		case CGK: return Constants.FNAME_CGK + " (" + Constants.FILTER_CGK + ")";
		case XML: return Constants.FNAME_XML + " (" + Constants.FILTER_XML + ")";
		case CSV: return Constants.FNAME_CSV + " (" + Constants.FILTER_CSV + ")";
		case TXT: return Constants.FNAME_TXT + " (" + Constants.FILTER_TXT + ")";
		// The default branch serves HTML, the only constant without its own case.
		default: return Constants.FNAME_HTML + " (" + Constants.FILTER_HTML + ")";
		}
	}
}
