package app.menu;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import app.forecast.adapter.MenuAdapter;
import app.resource.ViewIds;
import vn.galnodex.ntvgo.AppHost;
import vn.go.fenvibex.activity.MainActivity;

/** The utilities as the tests reach them: the menu started on its own, its cards, the sheets they open. */
public final class UtilHost {
    private UtilHost() {
    }

    /** Starts the utilities' own start and waits for the menu's cards. */
    public static MenuFragment startMenu() throws Exception {
        AppHost.server();
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuFragment menu = find(activity.getSupportFragmentManager(), MenuFragment.class);
        AppHost.idleUntil(() -> cards(menu).size() > 0, 15000);
        return menu;
    }

    public static RecyclerView.Adapter<?> adapter(MenuFragment menu) {
        return ((RecyclerView) menu.requireView().findViewById(ViewIds.recyclerView)).getAdapter();
    }

    /** The content types of the menu's cards, in order. */
    public static List<String> cards(MenuFragment menu) {
        List<String> out = new ArrayList<>();
        if (menu.getView() == null) return out;
        MenuAdapter adapter = (MenuAdapter) adapter(menu);
        if (adapter != null) for (int i = 0; i < adapter.getItemCount(); i++) out.add(adapter.getItemList().get(i).getContentType());
        return out;
    }

    /** The card's view, laid out. */
    public static View card(MenuFragment menu, String contentType) {
        int position = cards(menu).indexOf(contentType);
        RecyclerView list = menu.requireView().findViewById(ViewIds.recyclerView);
        list.scrollToPosition(position);
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        AppHost.idleUntil(() -> (holder[0] = list.findViewHolderForAdapterPosition(position)) != null, 5000);
        return holder[0].itemView;
    }

    /** Taps the card and waits for the sheet it opens. */
    public static <T extends Fragment> T open(MenuFragment menu, String contentType, Class<T> screen) {
        card(menu, contentType).performClick();
        return shown(menu, screen);
    }

    /** Waits until a fragment of that class in the host's activity (at any depth) has its view. */
    public static <T extends Fragment> T shown(Fragment host, Class<T> type) {
        List<T> found = new ArrayList<>();
        AppHost.idleUntil(() -> {
            T f = find(host.requireActivity().getSupportFragmentManager(), type);
            if (f == null || f.getView() == null) return false;
            found.add(f);
            return true;
        }, 15000);
        return found.get(0);
    }

    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            if (f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), type);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /** The texts the fragment's view shows. */
    public static List<String> texts(Fragment f) {
        List<String> all = new ArrayList<>();
        AppHost.texts(f.requireView(), all);
        return all;
    }

    /** Waits until the fragment shows all these texts. */
    public static List<String> waitForTexts(Fragment f, String... expected) {
        try {
            AppHost.idleUntil(() -> texts(f).containsAll(java.util.Arrays.asList(expected)), 15000);
        } catch (AssertionError e) {
            throw new AssertionError("the screen shows " + texts(f));
        }
        return texts(f);
    }
}
