/* Placeholder for the app's own TaskActivity (src/main/java/com/dramerel/main/TaskActivity.java), which
 * waits for issue 5 and is left out of the build: the task hall's adapters start it by name. An empty
 * screen. It sits outside its package folder because the pom's exclude of com/dramerel/main/TaskActivity.java
 * applies to every source root. Delete this file when TaskActivity.java comes into the build. */
package com.dramerel.main;

import android.app.Activity;

public class TaskActivity extends Activity {
}
