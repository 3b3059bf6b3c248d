/*
 * Screen for barcode activation, built on the shared network fragment: it supplies its layout and
 * toolbar title and otherwise uses the base view setup. Its request method checks connectivity,
 * then shows progress and runs a POST NetworkTask with this fragment as the listener; onCancelled
 * turns the progress off again.
 */
package co.ixnorio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import co.ixnorio.network.APIData;
import co.ixnorio.network.NetworkOperationListener;
import co.ixnorio.network.NetworkTask;
import co.ixnorio.network.RequestData;
import co.ixnorio.util.NetworkUtil;

public class BarcodeActivationFragment extends BaseNetworkFragment
        implements NetworkOperationListener<String> {
    @Override
    protected void createMainView(ViewGroup container, LayoutInflater inflater,
                                  Bundle savedInstanceState) {
        super.createMainView(container, inflater, savedInstanceState);
    }

    private void request() {
        // Without a connection only the no-internet dialog appears, and no task or progress
        // starts.
        if(!NetworkUtil.isConnected(getActivity())) {
            getNoInternetDialog().show();
            return;
        }

        hideKeyboard();
        showProgress(true);
        RequestData data = new RequestData("", null, "POST");
        NetworkTask t = new NetworkTask(getActivity(), data, this);
        t.execute((Void)null);
    }

    @Override
    public void onFinished(APIData<String> data) {
    }

    @Override
    public void onCancelled() {
        showProgress(false);
    }

    @Override
    public int getContentLayout() {
        return R.layout.barcode_activation_layout;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.app_name;
    }
}
