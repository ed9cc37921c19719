// Stand-in for android.support.v4.app.Fragment, outside code: the old support library (Google's Maven only,
// excluded from the Facebook SDK dependencies in the pom). The Facebook SDK's ShareDialog constructors name
// it, so javac needs the type to choose ShareDialog(Activity); the app never creates one.
package android.support.v4.app;

public class Fragment {
}
