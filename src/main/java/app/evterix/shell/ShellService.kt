package app.evterix.shell

import kotlin.system.exitProcess

/** Runs in Shizuku's shell process: executes a command and returns either its exit code
 * ([exec]) or its combined stdout/stderr ([execOutput]). */
class ShellService : IShellService.Stub() {

    override fun destroy() {
        exitProcess(0)
    }

    override fun exec(argv: Array<String>): Int = run(argv).first

    override fun execOutput(argv: Array<String>): String = run(argv).second

    private fun run(argv: Array<String>): Pair<Int, String> {
        // Stderr is merged into stdout so execOutput also returns error messages and a single read
        // drains both.
        val p = ProcessBuilder(*argv).redirectErrorStream(true).start()
        // Output is read fully before waitFor so the child cannot block on a full pipe.
        val out = p.inputStream.bufferedReader().readText()
        return p.waitFor() to out
    }
}
