/*
 * Builds the drawer's list from a fixed array of icon and title items, shown through an anonymous
 * AdapterLista. Each tap closes the drawer and passes the position to a host callback. The host
 * must call setUp once its views exist to supply the drawer, the container view and the callback.
 * Until then a tap does nothing and isDrawerOpen returns false.
 */
package co.milenor.planapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import co.milenor.planapp.Adapters.AdapterLista;
import co.milenor.planapp.Objetos.OneItemDrawer;

import java.util.Arrays;

/**
 * The drawer's list of sections: profile, events and settings. A tap closes the drawer and hands
 * the position to the host, which maps it to a section (position 0 is section 1).
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the host to react to the chosen row position.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView lista_drawer = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // This order fixes the positions the host receives: 0 profile, 1 events, 2 settings.
        // AjustesTest relies on it when it taps position 2 to open settings.
        final OneItemDrawer[] items = {
                new OneItemDrawer(R.drawable.ic_drawer_perfil, getString(R.string.title_section1)),
                new OneItemDrawer(R.drawable.ic_drawer_eventos, getString(R.string.title_activity_eventos)),
                new OneItemDrawer(R.drawable.ic_drawer_ajustes, getString(R.string.title_section2))};

        // The rows read from the items array captured here; Arrays.asList wraps that same array,
        // so both hold the same elements in the same order.
        lista_drawer.setAdapter(new AdapterLista<OneItemDrawer>(getActivity(), Arrays.asList(items)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View fila = inflar(R.layout.adapter_item_drawer);
                ((ImageView) fila.findViewById(R.id.img_icono_drawer)).setImageResource(items[position].icono);
                texto(fila, R.id.txt_nombre_drawer, items[position].nombre);
                return fila;
            }
        });
        lista_drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The null checks let taps that arrive before setUp pass without failing. The
                // drawer is asked to close before the host reacts to the tap.
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                }
                if (mCallbacks != null) {
                    mCallbacks.onNavigationDrawerItemSelected(position);
                }
            }
        });
        return lista_drawer;
    }

    /**
     * Links this fragment to the drawer that holds it (fragmentId is this fragment's container)
     * and to the host that gets the taps.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, NavigationDrawerCallbacks callbacks) {
        // fragmentId must name a view in the activity's layout; that view is what closeDrawer and
        // isDrawerOpen act on. getActivity must already be attached when this runs.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mCallbacks = callbacks;
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp, while mDrawerLayout is still null.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }
}
