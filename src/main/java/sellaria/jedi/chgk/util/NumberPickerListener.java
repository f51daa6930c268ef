package sellaria.jedi.chgk.util;

/**
 * Интерфейс для прослушивания событий {@link NumberPickerEvent}
 * возникающих при изменении значения в  <code>NumberPicker</code> <br>
 * <b>Часть GUI для панели со счётом</b>
 *
 */
public interface NumberPickerListener {

	/**
	 * Called with the indexes whose values changed in the source picker.
	 */
	public void numberPickerChanged(NumberPickerEvent event); 

}
