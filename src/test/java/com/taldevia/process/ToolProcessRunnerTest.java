/*
 * Runs the tool-specific ProcessRunner subclasses against real programs and checks what they
 * report. Class files are compiled in a temporary directory, the javap and jar runners get the
 * running JVM's home, and the Maven, csc and ikvmc runners get a path under the stubs folder.
 * Lines are collected with ProcessRunner.getResult, where true turns a reported error into an
 * exception and false keeps it in getErrors.
 */
package com.taldevia.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ToolProcessRunnerTest {

    /**
     * The running JVM's home; javap and jar are found from it, so the tests need a full JDK.
     */
    private static final String JDK_HOME = System.getProperty("java.home");

    /**
     * Resolved against the current working directory, so the tests must run from the folder that
     * holds stubs.
     */
    private static String stub(String aName) {
        return new File("stubs", aName).getAbsolutePath();
    }

    private static File write(File aDirectory, String aName, String aText) throws Exception {
        File aFile = new File(aDirectory, aName);
        Files.write(aFile.toPath(), aText.getBytes("UTF-8"));
        return aFile;
    }

    /**
     * Compiles into the same directory and expects exit code 0; the returned class file only
     * matches when the source declares a public class of that name in the default package.
     */
    private static File compile(File aDirectory, String aClassName, String aSource) throws Exception {
        File aSourceFile = write(aDirectory, aClassName + ".java", aSource);
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", aDirectory.getPath(), aSourceFile.getPath()));
        return new File(aDirectory, aClassName + ".class");
    }

    private static boolean anyContains(List<String> aLines, String aText) {
        return aLines.stream().anyMatch((aLine) -> aLine.contains(aText));
    }

    @Test
    public void javapListsEveryMember(@TempDir File aTempDir) throws Exception {
        File aClassFile = compile(aTempDir, "Sample", "public class Sample { public int count; public void a() {} public void b() {} public void c() {} }");
        String aMembers = JavapProcessRunner.decompilFile(JDK_HOME, aClassFile.getPath());
        // The text holds only the member lines, two-space indented and joined by \n with no
        // trailing newline; the compiler-added Sample() constructor sits between the field and the
        // methods.
        assertEquals("  public int count;\n  public Sample();\n  public void a();\n  public void b();\n  public void c();", aMembers);

        // Same check with a path relative to the current working directory.
        String aRelativePath = Paths.get("").toAbsolutePath().relativize(compile(aTempDir, "One", "public class One { public void run() {} }").toPath()).toString();
        assertEquals("  public One();\n  public void run();", JavapProcessRunner.decompilFile(JDK_HOME, aRelativePath));
    }

    @Test
    public void jarBuildsAJarWithTheManifest(@TempDir File aTempDir) throws Exception {
        compile(aTempDir, "One", "public class One { public static void main(String[] args) {} }");
        write(aTempDir, "manifest.txt", "Main-Class: One\n");
        JarProcessRunner aRunner = new JarProcessRunner(JDK_HOME, aTempDir.getPath());
        // Jar, manifest and entry are bare names, so they resolve in the runner's working
        // directory, the temporary folder.
        aRunner.getParameterList().addAll(Arrays.asList("one.jar", "manifest.txt", "One.class"));
        ProcessRunner.getResult(aRunner, true);

        try (JarFile aJarFile = new JarFile(new File(aTempDir, "one.jar")))
        {
            assertEquals("One", aJarFile.getManifest().getMainAttributes().getValue("Main-Class"));
            assertNotNull(aJarFile.getEntry("One.class"));
        }
    }

    @Test
    public void mavenFilesErrorLinesAsErrors(@TempDir File aTempDir) throws Exception {
        write(aTempDir, "pom.xml", "<project><modelVersion>4.0.0</modelVersion><groupId>a</groupId><artifactId>b</artifactId></project>");
        // -B and -o run Maven in batch and offline mode; the pom lacks a version, so validate
        // fails, and false keeps the failure as error lines.
        MavenProcessRunner aRunner = new MavenProcessRunner(stub("maven"), aTempDir.getPath(), new String[] {"-B", "-o", "validate"});
        ProcessRunner.ProcessResult aResult = ProcessRunner.getResult(aRunner, false);

        assertTrue(aResult.getErrors().stream().anyMatch((aLine) -> aLine.startsWith("[ERROR]") && aLine.contains("'version' is missing")), aResult.getErrors().toString());
        // No [ERROR] line also appears among the info lines.
        assertFalse(anyContains(aResult.getInfos(), "[ERROR]"), aResult.getInfos().toString());
    }

    @Test
    public void mavenCheckerFlagsErrorLinesButTheAssemblyDescriptorOne() {
        IProcessInfoChecker aChecker = new MavenProcessRunner.MavenProcessInfoChecker();
        assertTrue(aChecker.isError("[ERROR] Failed to execute goal"));
        // This one [ERROR] line about the assembly descriptor is not an error, while other [ERROR]
        // lines are.
        assertFalse(aChecker.isError("[ERROR] OS=Windows and the assembly descriptor contains a *nix-specific root-relative-reference"));
        assertFalse(aChecker.isError("[INFO] BUILD SUCCESS"));
    }

    @Test
    public void cscCompilesAProgramAndReportsErrors(@TempDir File aTempDir) throws Exception {
        File aSource = write(aTempDir, "hello.cs", "class Hello { static void Main() { System.Console.WriteLine(\"hello from C#\"); } }");
        File aExe = new File(aTempDir, "hello.exe");
        // This runner takes no working directory, so output and source are absolute paths.
        NetCscProcessRunner aRunner = new NetCscProcessRunner(stub("msdn"));
        aRunner.getParameterList().addAll(Arrays.asList("-out:" + aExe.getPath(), "-target:exe", aSource.getPath()));
        ProcessRunner.getResult(aRunner, true);

        ProcessRunner aMono = new ProcessRunner("mono", null);
        aMono.getParameterList().add(aExe.getPath());
        assertEquals(Arrays.asList("hello from C#"), ProcessRunner.getResult(aMono, true).getInfos());

        // The missing expression after = makes compilation fail with csc's error CS codes.
        File aBadSource = write(aTempDir, "bad.cs", "class Bad { static void Main() { int i = } }");
        NetCscProcessRunner aBadRunner = new NetCscProcessRunner(stub("msdn"));
        aBadRunner.getParameterList().add(aBadSource.getPath());
        assertTrue(anyContains(ProcessRunner.getResult(aBadRunner, false).getErrors(), "error CS"));
    }

    @Test
    public void ikvmcFindsJarsInTheWorkingDirectory(@TempDir File aTempDir) throws Exception {
        // lib.jar is an empty file in the runner's working directory; the relative name must be
        // found there, as an info line shows.
        write(aTempDir, "lib.jar", "");
        IkvmProcessRunner aRunner = new IkvmProcessRunner(stub("ikvm"), aTempDir.getPath());
        aRunner.getParameterList().addAll(Arrays.asList("-out:lib.dll", "lib.jar"));
        assertTrue(anyContains(ProcessRunner.getResult(aRunner, true).getInfos(), "lib.jar"));

        IkvmProcessRunner aMissingRunner = new IkvmProcessRunner(stub("ikvm"), aTempDir.getPath());
        aMissingRunner.getParameterList().add("missing.jar");
        // A jar absent from the working directory ends in an exception naming it.
        Exception aException = assertThrows(Exception.class, () -> ProcessRunner.getResult(aMissingRunner, true));
        assertTrue(aException.getMessage().contains("missing.jar"));
    }
}
