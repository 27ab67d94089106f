package com.selbero.azimov.interfaces;

import android.view.Menu;

import com.selbero.azimov.model.DataObject;

import java.util.List;

/**
 * Builds the sections of a details screen for the object of its Nav and loads them.
 */
public interface DetailsController {

    void createSections();

    String getDetailsType();

    List<? extends DetailsSection> getSections();

    DetailsSection getHeaderSection();

    DataObject getDataObject();

    void createMenu(Menu menu);

    /**
     * The id is the one DetailsSection.getId returns, which is also the section's loader id.
     */
    DetailsSection getSectionById(int id);

    /**
     * Restarts loading of the sections already created.
     */
    void reloadSections();
}
