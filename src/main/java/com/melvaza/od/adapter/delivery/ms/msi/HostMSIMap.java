package com.melvaza.od.adapter.delivery.ms.msi;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents each host-msi map definition: the target hosts and the MSI
 * packages delivered to them.
 */
class HostMSIMap {
    private String mapDefinition;
    private List targetHostsList = new ArrayList();
    private List msiPackagesList = new ArrayList();

    public HostMSIMap(String mapDefinition) {
        this.mapDefinition = mapDefinition;
    }

    public String getMapDefinition() {
        return this.mapDefinition;
    }

    /**
     * Returns the live list, not a copy. With no add methods, callers fill the map by adding to
     * these lists.
     */
    public List getTargetHostsList() {
        return this.targetHostsList;
    }

    public List getMSIPackagesList() {
        return this.msiPackagesList;
    }
}
