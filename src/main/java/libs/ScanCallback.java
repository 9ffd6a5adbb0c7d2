package libs;

// h4b (part 20) is writing this class.
