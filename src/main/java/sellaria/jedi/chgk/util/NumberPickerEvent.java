package sellaria.jedi.chgk.util;

import sellaria.jedi.chgk.swt.gui.NumberPicker;

import java.util.EventObject;
import java.util.List;

/**
 * Событие об изменении значений по индексу в таблице <br>
 * <b>Часть GUI для панели со счётом</b>
 * 
 */
public class NumberPickerEvent extends EventObject {

	
	/**
	 * Stored as passed, so later changes the caller makes to the list show through here.
	 */
	private List<Integer> changedIndexes;
	
	
	public NumberPickerEvent(Object source, List<Integer> indexes) {
		super(source);
		changedIndexes = indexes ;		
	}
	
	public List<Integer> getChangedIndexes() {
		return changedIndexes;
	}

	/**
	 * Narrows the source type; a source that is not a NumberPicker throws ClassCastException.
	 */
	@Override
	public NumberPicker getSource() {
		return (NumberPicker)super.getSource();
	}
}
