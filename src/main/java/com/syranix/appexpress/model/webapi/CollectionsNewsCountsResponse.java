/*
 * Response carrying a news map from string keys to string values.
 */
package com.syranix.appexpress.model.webapi;

import java.util.Map;

public class CollectionsNewsCountsResponse {

    public Map<String, String> news;

}
