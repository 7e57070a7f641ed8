package melrator.xzd.ihere.com.View;

/**
 * Tells WheelRecycler whether the item at an index is still in the wheel's range; views of the
 * others are recycled.
 */
public interface ItemVisibilityChecker {

	boolean isVisible(int itemIndex);
}
