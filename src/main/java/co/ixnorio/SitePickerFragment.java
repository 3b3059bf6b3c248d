/*
 * Shows five site views and turns a tap on one of them into a fixed numeric site id. The id is
 * handed to an optional SiteSelectedListener, and with no listener set, taps are ignored.
 */
package co.ixnorio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SitePickerFragment extends BaseFragment implements View.OnClickListener
{
    private SiteSelectedListener siteSelectedListener;

    @Override
    protected void createMainView(ViewGroup parent, LayoutInflater inflater, Bundle savedInstanceState)
    {
        parent.findViewById(R.id.firstSite).setOnClickListener(this);
        parent.findViewById(R.id.secondSite).setOnClickListener(this);
        parent.findViewById(R.id.thirdSite).setOnClickListener(this);
        parent.findViewById(R.id.fourthSite).setOnClickListener(this);
        parent.findViewById(R.id.fifthSite).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Each view maps to one id, passed through exactly as written here; a view outside this
        // chain does nothing.
        if(v.getId() == R.id.firstSite)
            notifySiteSelected(1);
        else if(v.getId() == R.id.secondSite)
            notifySiteSelected(17);
        else if(v.getId() == R.id.thirdSite)
            notifySiteSelected(21);
        else if(v.getId() == R.id.fourthSite)
            notifySiteSelected(23);
        else if(v.getId() == R.id.fifthSite)
            notifySiteSelected(25);

    }

    public void setSiteSelectedListener(SiteSelectedListener siteSelectedListener)
    {
        this.siteSelectedListener = siteSelectedListener;
    }

    private void notifySiteSelected(int siteId)
    {
        if (siteSelectedListener == null)
            return;
        siteSelectedListener.onSiteSelected(siteId);
    }

    @Override
    public int getContentLayout()
    {
        return R.layout.site_picker_layout;
    }

    /**
     * Implemented by whatever is passed to setSiteSelectedListener, and called once per tap with
     * the chosen id.
     */
    public interface SiteSelectedListener
    {
        public void onSiteSelected(int siteId);
    }
}
