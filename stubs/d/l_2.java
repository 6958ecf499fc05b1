package d;

/** Stand-in for the activity result registry that AndroidX's ComponentActivity keeps. */
public final class l_2 extends f.h_2 {
}
