package com.privodex.quintadolagoapp.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.quintadolagoapp.Activities.DetailActivity;
import com.privodex.quintadolagoapp.Adapters.CategoryAdapter;
import com.privodex.quintadolagoapp.Interfaces.IEventFragment;
import com.privodex.quintadolagoapp.Interfaces.ItemClickListener;
import com.privodex.quintadolagoapp.Models.EventModel;
import com.privodex.quintadolagoapp.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists events in a vertical RecyclerView through CategoryAdapter and opens DetailActivity for a
 * tapped row. newInstance rejects null and stores the array under "LIST", and onCreate copies it
 * into mObjs. onCreateView hands the adapter its own copy of mObjs. updateEvents, from
 * IEventFragment, replaces mObjs and reloads the adapter with a fresh copy. The click handler
 * looks rows up by position in mObjs, so mObjs and the adapter's list must keep the same order and
 * length.
 */
public class ListFragment extends Fragment implements IEventFragment {

    private RecyclerView listRecycler;
    private CategoryAdapter adapter;

    private ArrayList<EventModel> mObjs;

    public static ListFragment newInstance(Object[] objs) {
        if (objs == null) {
            // A null array fails at once, when the fragment is created, rather than later when it
            // is used.
            throw new RuntimeException("Objs cannot be null");
        } else {
            ListFragment listFragment = new ListFragment();

            Bundle bundle = new Bundle();
            // The array is stored as declared, but onCreate casts it to EventModel[]. Callers must
            // therefore pass an array whose runtime type is EventModel[]; an Object[] that merely
            // holds events fails that cast.
            bundle.putSerializable("LIST", objs);
            listFragment.setArguments(bundle);
            return listFragment;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mObjs = new ArrayList<>();

        EventModel[] arr = (EventModel[]) getArguments().getSerializable("LIST");
        if (arr != null) {
            mObjs.addAll(Arrays.asList(arr));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        listRecycler = v.findViewById(R.id.listRecycler);

        listRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fixed size tells the RecyclerView that changes to the adapter's content do not change
        // its own size, so it can skip relayout on updates.
        listRecycler.setHasFixedSize(true);

        // The adapter gets a separate list, so clearing mObjs in updateEvents does not touch the
        // adapter's rows until reloadData runs.
        adapter = new CategoryAdapter(getActivity(), new ArrayList<EventModel>(mObjs));

        listRecycler.setAdapter(adapter);

        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                // The position indexes mObjs, not the adapter's copy, so this depends on both
                // lists matching.
                intent.putExtra("OBJ", mObjs.get(position));
                getActivity().startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Shows the given events. Calling this before onCreateView throws, because adapter is still
     * null.
     */
    @Override
    public void updateEvents(EventModel[] objs) {
        // A null objs leaves the list empty, and the adapter is reloaded with no rows.
        mObjs.clear();
        if (objs != null) {
            mObjs.addAll(Arrays.asList(objs));
        }
        adapter.reloadData(new ArrayList<EventModel>(mObjs));
    }
}
