package com.taldevia.process;

import com.taldevia.lang.JavaInterface;
import com.taldevia.util.collection.CollectionUtil;
import com.taldevia.util.string.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JavapProcessRunner extends ProcessRunner {

	 public JavapProcessRunner(String aJDKHome , String aWorkingDirectory) throws Exception {
	        super(aJDKHome + File.separator + "bin" + File.separator + "javap" , aWorkingDirectory);
	    }
	 
	
	/**
	 * Runs javap on one class file and returns its member list: its output with the two header
	 * lines (the "Compiled from" line and the class declaration) and the closing line dropped.
	 */
	public static String decompilFile(String aJDKHome , String aFilePath) 	 throws Exception {
		 File aFile = JavaInterface.getInstance().getIOInterface().getFile(aFilePath);
		 final List<String> aResult = new ArrayList<>();
			// Runs in the file's parent directory, which the base constructor creates if missing.
			final JavapProcessRunner aJavapProcessRunner = new JavapProcessRunner(aJDKHome , aFile.getParent());
			aJavapProcessRunner.getParameterList().add(aFile.getName());
			aJavapProcessRunner.getListenerList().add(new IProcessListener() {
				
				@Override
				public boolean isError(String aText) {
					return false;
				}
				
				@Override
				public void processOutput(String aText) {
				}
				
				@Override
				public void processInfo(String aText) {
					System.out.println(aText);
					aResult.add(aText);
				}
				
				@Override
				public void processError(String aText) {
					System.err.println(aText);
				}
			});
			
			aJavapProcessRunner.run();
			
			// Assumes at least three stdout lines; fewer makes remove throw
			// IndexOutOfBoundsException.
			for (int i = 0; i < 2 ; i++)
			{
				aResult.remove(0);
			}
			aResult.remove(CollectionUtil.getLength(aResult) - 1);
			
			return StringUtil.formatAsString(aResult , '\n');
	 }

	




}
