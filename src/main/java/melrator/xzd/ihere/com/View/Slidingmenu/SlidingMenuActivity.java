package melrator.xzd.ihere.com.View.Slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * An activity whose content sits above a SlidingMenu: setContentView fills the content, and
 * setBehindContentView the menu behind it.
 */
public class SlidingMenuActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(layoutResID);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }
}
