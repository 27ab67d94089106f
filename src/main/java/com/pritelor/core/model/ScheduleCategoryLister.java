package com.pritelor.core.model;

/**
 * Lists event categories (table event_category); the shared filters cover its parent_ref tree.
 */
class ScheduleCategoryLister extends DataObjectLister {

    /**
     * Overrides nothing, so the filters and parent column of DataObjectLister apply as they are.
     */
    ScheduleCategoryLister(DataObject helper) {
        super(helper);
    }
}
