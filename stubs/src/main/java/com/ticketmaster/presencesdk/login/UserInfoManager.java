// Stand-in for the Ticketmaster Presence SDK's member data: the screens only pass MemberInfo along.
package com.ticketmaster.presencesdk.login;

public class UserInfoManager {
    public static class MemberInfo {
    }
}
