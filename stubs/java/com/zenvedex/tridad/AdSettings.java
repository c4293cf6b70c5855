// Stand-in for the Zenvedex 3D ad SDK's AdSettings: the ad's settings, handed to TriDBrowser unread.
package com.zenvedex.tridad;

public class AdSettings {
}
