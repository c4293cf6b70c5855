/* Stand-in for libstlport_shared.so: the C++ runtime the engine library needs; it holds nothing. */
