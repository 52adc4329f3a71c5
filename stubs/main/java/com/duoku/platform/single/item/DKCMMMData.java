// Stand-in for the Duoku pay SDK's mm billing data: the app only passes null.
package com.duoku.platform.single.item;

public class DKCMMMData {
}
