// Stand-in for the Mob SDK's data-source marker interface (not served).
package com.mob.tools.data;

public interface IGetData {
}
