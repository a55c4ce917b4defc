// Stand-in for the Experience SDK: the common type of the pages launchExperienceActivity opens.
package com.experience.android.requests;

public abstract class ExperienceRequest {
    private final String mDescription;

    protected ExperienceRequest(String description) {
        mDescription = description;
    }

    @Override
    public String toString() {
        return mDescription;
    }
}
