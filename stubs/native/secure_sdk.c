/*
 * Stand-in for the secure-access SDK's native libraries (libLog4Android, libsvnapi, libanyofficesdk,
 * libjniapi, libtfcard), which can't be had. VpnApiService loads them before the SDK's init; the SDK
 * stand-ins in stubs/java do all the work, so these libraries hold nothing. The build compiles this
 * file under each of those names into target/native, the tests' java.library.path.
 */
