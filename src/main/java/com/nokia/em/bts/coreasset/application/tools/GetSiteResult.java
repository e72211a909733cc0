package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;

/**
 * The result of GetSite: reported under the target's name, with the site's information as its text.
 */
public class GetSiteResult extends FeedbackResult {

    private ToolRequest request;
    private SiteConfig config;

    public GetSiteResult() {
        super("");
    }

    public void setRequest(ToolRequest request) {
        this.request = request;
    }

    public void setConfig(SiteConfig config) {
        this.config = config;
    }

    @Override
    public String getTitle() {
        return request == null ? super.getTitle() : request.getNodeId();
    }

    @Override
    public String getMessage() {
        return config == null ? super.getMessage() : getSiteInfo();
    }
}
