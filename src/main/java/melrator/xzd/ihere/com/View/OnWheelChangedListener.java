package melrator.xzd.ihere.com.View;

/**
 * Wheel changed listener interface.
 * <p>The currentItem method of wheel may be used to get current item.</p>
 * @see WheelView#getCurrentItem()
 */
public interface OnWheelChangedListener {
	
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item 
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
