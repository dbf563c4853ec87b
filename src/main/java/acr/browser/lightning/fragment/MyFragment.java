package acr.browser.lightning.fragment;

import androidx.fragment.app.Fragment;

/**
 * The app's base for its fragments (the download list's pages).
 */
public class MyFragment extends Fragment {
}
