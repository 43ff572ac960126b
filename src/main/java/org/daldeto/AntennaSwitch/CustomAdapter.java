/*
 * Serves a fixed list of AFRButton views to a grid. Count and items come straight from the list,
 * an item's id is its position, and getView ignores convertView and returns the stored button
 * itself, so buttons are never recycled between positions.
 */
package org.daldeto.AntennaSwitch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Grid adapter over a fixed list of buttons; each button is its own item's view.
 */
public class CustomAdapter extends BaseAdapter
{
    private ArrayList<AFRButton> mButtons;

    public CustomAdapter(ArrayList<AFRButton> buttons)
    {
        // The list is kept by reference, so later changes to it show in the next getCount and
        // getView.
        mButtons = buttons;
    }

    @Override
    public int getCount()
    {
        return mButtons.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mButtons.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return mButtons.get(position);
    }
}
