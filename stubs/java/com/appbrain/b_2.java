// Stand-in for the AppBrain SDK's ad placement ids (obfuscated name "b_2").
package com.appbrain;

public enum b_2 {
	j
}
