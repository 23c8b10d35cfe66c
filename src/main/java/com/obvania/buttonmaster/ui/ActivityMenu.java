/*
 * Builds and shows a QuickMenu filling the screen, from intent extras that one of the two starters
 * fills in. A menu button uses createIntent, which adds the floating ball's centre when the ball
 * is the caller. A folder uses start, which passes the source menu id, page and item index. While
 * a menu opened from the ball is alive, the ball icon is hidden; it is shown again in onDestroy.
 * The shouldFinish flag ties the lifecycle together: onPause finishes the activity unless a caller
 * cleared the flag, and onResume sets it again and redisplays a paused menu.
 */
package com.obvania.buttonmaster.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceFloatingBall;

import app.action.BaseActivity;
import app.backup.QuickMenu;
import compat.ActionListener;

/**
 * Hosts a QuickMenu: the paged grid of buttons opened by a menu button (anchored at the floating
 * ball when the ball opened it) or by a folder (type 17). Leaving the screen closes the menu
 * unless an action asked it to stay (shouldFinish).
 */
public class ActivityMenu extends BaseActivity {

    /**
     * This is passed to ActivityCompat.requestPermissions so that the grant result can be matched
     * to this screen.
     */
    public static final int REQUEST_PERMISSIONS = 1017;

    public QuickMenu menu;
    /**
     * It is true by default, so any pause closes the menu; cancelFinishOnPause and
     * requestAppPermissions clear it until the next onResume.
     */
    public boolean shouldFinish = true;
    public long menuId;
    public String title;
    public boolean isFolder;
    public int fromType;
    /**
     * These identify the folder's source menu, page and item, and stay -1 when the intent came
     * from createIntent.
     */
    public long fromMenuId;
    public int fromMenuPageIndex;
    public int fromMenuPageItemIndex;
    /**
     * When true, onCreate hides the floating ball and onDestroy shows it again, so the two always
     * come in a pair.
     */
    public boolean fromBall;
    public ActivityResultLauncher<Intent> resultLauncher;

    /** The intent of a menu button; from the floating ball the menu opens at the ball. */
    public static Intent createIntent(Context context, int fromType, long menuId, String title) {
        Intent intent = new Intent(context, ActivityMenu.class);
        // NEW_TASK is needed because the caller may be a service, and CLEAR_TOP reuses a menu that
        // is already open.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("fromType", fromType);
        intent.putExtra("id", menuId);
        intent.putExtra("title", title);
        // Only a ServiceFloatingBall caller gets x, y and fromBall; any other caller leaves x and
        // y at -1 in onCreate.
        if (context instanceof ServiceFloatingBall) {
            int[] center = ((ServiceFloatingBall) context).ballCenter();
            intent.putExtra("x", center[0]);
            intent.putExtra("y", center[1]);
            intent.putExtra("fromBall", true);
        }
        return intent;
    }

    /** Opens a folder menu (type 17) from the point (x, y) of its button. */
    public static void start(Context context, int menuType, int x, int y, long menuId, String title, String fromTitle,
                             long fromMenuId, int fromMenuPageIndex, int fromMenuPageItemIndex) {
        Intent intent = new Intent(context, ActivityMenu.class);
        // NEW_TASK is added only when the caller is not an activity, because an activity can start
        // this one inside its own task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("fromType", menuType);
        intent.putExtra("x", x);
        intent.putExtra("y", y);
        intent.putExtra("id", menuId);
        intent.putExtra("title", title);
        intent.putExtra("fromTitle", fromTitle);
        // The folder flag is worked out from the type, so only type 17 sets isFolder.
        intent.putExtra("folder", menuType == 17);
        intent.putExtra("fromMenuId", fromMenuId);
        intent.putExtra("fromMenuPageIndex", fromMenuPageIndex);
        intent.putExtra("fromMenuPageItemIndex", fromMenuPageItemIndex);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // registerForActivityResult has to be called during onCreate, before the activity is
        // started, or registration throws.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActionListener(9, this));

        Intent intent = getIntent();
        fromType = intent.getIntExtra("fromType", 0);
        menuId = intent.getLongExtra("id", 0L);
        title = intent.getStringExtra("title");
        isFolder = intent.getBooleanExtra("folder", false);
        // A -1 default marks "no source menu" for menus opened through createIntent.
        fromMenuId = intent.getLongExtra("fromMenuId", -1L);
        fromMenuPageIndex = intent.getIntExtra("fromMenuPageIndex", -1);
        fromMenuPageItemIndex = intent.getIntExtra("fromMenuPageItemIndex", -1);
        fromBall = intent.getBooleanExtra("fromBall", false);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        QuickMenu.Builder builder = new QuickMenu.Builder(this, (ViewGroup) findViewById(R.id.menu_root), fromType, menuId);
        // -1 means no anchor point was passed; the builder gets it as is.
        builder.x = intent.getIntExtra("x", -1);
        builder.y = intent.getIntExtra("y", -1);
        // The menu is built to the full display size in pixels.
        builder.width = dm.widthPixels;
        builder.height = dm.heightPixels;
        builder.title = title;
        builder.animate = true;
        builder.settingsId = fromMenuId;
        builder.paddingX = fromMenuPageIndex;
        builder.paddingY = fromMenuPageItemIndex;
        menu = new QuickMenu(builder);
        // resumed starts true because the activity is in the foreground when the menu is created.
        menu.resumed = true;
        if (fromBall) {
            // This hides the ball so it does not cover the menu that opened at its centre.
            ServiceFloatingBall.sendShowHideIcon(this, false);
        }
    }

    @Override
    public String getScreenName() {
        return "Menu";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset here, so leaving after coming back from a grant or picker closes the
        // menu again.
        shouldFinish = true;
        // A menu that paused while another screen was in front is shown again on return.
        if (menu != null && menu.paused) {
            menu.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The isFinishing check stops finish from being called twice when the pause itself comes
        // from finishing.
        if (shouldFinish && !isFinishing()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // When closeMenu returns true, the back press counts as handled and the activity stays;
        // with no menu, or a false result, it finishes.
        if (menu == null || !menu.closeMenu(false)) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every way out, whether from back, pause or an action, goes through here, so none of them
        // shows a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        // Nulling the menu after destroy stops later lifecycle calls from using a destroyed menu.
        if (menu != null) {
            menu.destroy();
            menu = null;
        }
        if (fromBall) {
            // This matches the hide in onCreate, so the ball comes back however the menu closes.
            ServiceFloatingBall.sendShowHideIcon(this, true);
        }
        super.onDestroy();
    }

    /** Keeps the menu open while another screen (a grant, a picker) is in front. */
    public final void cancelFinishOnPause() {
        // This only lasts until the next onResume, which sets shouldFinish again.
        shouldFinish = false;
    }

    public final void requestAppPermissions(String[] permissions) {
        // The flag is cleared first because the system permission dialog pauses this activity, and
        // onPause would otherwise finish it before the result came back.
        shouldFinish = false;
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
    }
}
