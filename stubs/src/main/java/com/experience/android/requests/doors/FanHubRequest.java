// Stand-in for the Experience SDK: a request to open the fan hub.
package com.experience.android.requests.doors;

import com.experience.android.requests.ExperienceRequest;

public class FanHubRequest extends ExperienceRequest {
    public FanHubRequest() {
        super("FanHub");
    }
}
