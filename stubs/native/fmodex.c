/*
 * Stand-in for the FMOD Ex sound library (libfmodex.so). mississippi only loads it; the Java side
 * calls none of its functions, so this plain replacement holds none.
 */
