// Stand-in for the Experience SDK: a request to open the team pass page with the given slug.
package com.experience.android.requests.doors;

import com.experience.android.requests.ExperienceRequest;

public class TeamPassRequest extends ExperienceRequest {
    public TeamPassRequest(String slug) {
        super("TeamPass " + slug);
    }
}
