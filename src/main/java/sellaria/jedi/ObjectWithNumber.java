package sellaria.jedi;

/**
 * Base class for any object with number
 */
public abstract class ObjectWithNumber {

	protected int number;
	
	//accessors and constructor
	public int getNumber() { return number; }
	public void setNumber (int number) { this.number = number; }
	public ObjectWithNumber(int number) { this.number = number; }

	/**
	 * Ascending by number; comparing instead of subtracting keeps extreme values from overflowing.
	 */
	public int compareTo(ObjectWithNumber obj){
		if (this.getNumber() > obj.getNumber())
			return 1;
		if (this.getNumber() < obj.getNumber()) 
			return -1;
		return 0;
	}
}
