package com.solveren.im.module.extension;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * A message-like packet written under the element name AVMessage instead of message. Subjects and
 * bodies are kept per language: one default and any number of localized ones.
 */
public class CustomMessage extends org.jivesoftware.smack.packet.Packet
{


	/**
	 * normal is the default type and is never written as an attribute.
	 */
	private Type type = Type.normal;
	private String thread = null;
	private String language;

	private final Set<Subject> subjects = new HashSet<Subject>();
	private final Set<Body> bodies = new HashSet<Body>();


	public CustomMessage()
	{
	}



	/**
	 * An empty string counts as unset. Unset falls back to this message's own language and then to
	 * Packet's default language. The result is non-null only if one of those is.
	 */
	private String resolveLanguage(String language)
	{
		if ("".equals(language))
		{
			language = null;
		}

		if (language == null)
		{
			String defaultLanguage = this.language;
			if (defaultLanguage != null)
			{
				language = defaultLanguage;
			}
			else
			{
				language = getDefaultLanguage();
			}
		}
		return language;
	}


	/**
	 * Returns the body whose language equals the resolved one, or null. The resolved language must
	 * be non-null because it is the receiver of equals.
	 */
	private Body findBody(String language)
	{
		language = resolveLanguage(language);

		for (Body body : bodies)
		{
			if (language.equals(body.language))
			{
				return body;
			}
		}
		return null;
	}


	/**
	 * Same lookup as findBody, over subjects.
	 */
	private Subject findSubject(String language)
	{
		language = resolveLanguage(language);

		for (Subject subject : subjects)
		{
			if (language.equals(subject.language))
			{
				return subject;
			}
		}
		return null;
	}


	/**
	 * Two messages are considered equal if the packet data, bodies, language, subjects,
	 * thread and type are equal.
	 * 
	 * @param obj
	 *            the object to compare.
	 * @return true if the objects are equals.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		// Exact class comparison rather than instanceof, so a subclass instance is never equal to
		// a CustomMessage.
		if (obj == null || CustomMessage.class != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		CustomMessage that = (CustomMessage)obj;

		// For HashSets, equal size plus containsAll amounts to set equality, so insertion order
		// does not matter.
		if (bodies.size() != that.bodies.size() || !bodies.containsAll(that.bodies)) return false;
		if (language != null ? !language.equals(that.language) : that.language != null) return false;
		if (subjects.size() != that.subjects.size() || !subjects.containsAll(that.subjects)) return false;
		if (thread != null ? !thread.equals(that.thread) : that.thread != null) return false;
		if (type != that.type) return false;

		return true;
	}


	/**
	 * The hashCode is computed as a combination of <tt>type</tt>, <tt>subjects</tt>,
	 * <tt>thread</tt>, <tt>language</tt> and <tt>bodies</tt>.
	 * 
	 * @return the hash code of the packet.
	 */
	@Override
	public int hashCode()
	{
		// Uses only fields that equals also compares, so equal messages get equal hashes. The Set
		// hash codes do not depend on order.
		int result = type != null ? type.hashCode() : 0;

		result = 31 * result + subjects.hashCode();
		result = 31 * result + (thread != null ? thread.hashCode() : 0);
		result = 31 * result + (language != null ? language.hashCode() : 0);
		result = 31 * result + bodies.hashCode();
		return result;
	}


	/**
	 * Returns an unmodifiable Collection of the bodies in this Message.
	 * 
	 * @return the body text.
	 */
	public Collection<Body> getBodies()
	{
		// The returned view is read-only but still reflects later changes to the set.
		return Collections.unmodifiableCollection(bodies);
	}


	/**
	 * Returns the language of this message, or null if none is set.
	 * 
	 * @return the language of this message.
	 */
	public String getLanguage()
	{
		return language;
	}


	/**
	 * Returns an unmodifiable collection of the subjects in this Message.
	 * 
	 * @return the collection of subjects.
	 */
	public Collection<Subject> getSubjects()
	{
		return Collections.unmodifiableCollection(subjects);
	}


	@Override
	public XmlStringBuilder toXML()
	{
		XmlStringBuilder xmlBuilder = new XmlStringBuilder();
		xmlBuilder.halfOpenElement("AVMessage");
		xmlBuilder.xmlnsAttribute(getXmlns());
		// xml:lang comes from the message's own field, not from the resolved default language.
		xmlBuilder.xmllangAttribute(getLanguage());
		addCommonAttributes(xmlBuilder);

		// The attribute is left out for normal, which matches the field's default.
		if (type != Type.normal)
		{
			xmlBuilder.attribute("type", type);
		}
		xmlBuilder.rightAngelBracket();

		// Add the subject (but only if it's different than the default)
		Subject defaultSubject = findSubject(null);
		if (defaultSubject != null)
		{
			xmlBuilder.element("subject", defaultSubject.text);
		}
		for (Subject subject : getSubjects())
		{
			if (subject.equals(defaultSubject))
			{
				continue;
			}
			// Every other subject carries its own xml:lang, and its text is escaped.
			xmlBuilder.halfOpenElement("subject");
			xmlBuilder.xmllangAttribute(subject.language);
			xmlBuilder.rightAngelBracket();
			xmlBuilder.escape(subject.text);
			xmlBuilder.closeElement("subject");
		}

		// Add the body (but only if it's different than the default)
		Body defaultBody = findBody(null);
		if (defaultBody != null)
		{
			xmlBuilder.element("body", defaultBody.text);
		}
		for (Body body : getBodies())
		{
			if (body.equals(defaultBody))
			{
				continue;
			}
			xmlBuilder.halfOpenElement("body");
			xmlBuilder.xmllangAttribute(body.getLanguage());
			xmlBuilder.rightAngelBracket();
			xmlBuilder.escape(body.getText());
			xmlBuilder.closeElement("body");
		}
		xmlBuilder.optElement("thread", thread);

		// The error child is written only for type error. An XMPPError on any other type is not
		// serialized.
		if (this.type == Type.error)
		{
			XMPPError error = getError();
			if (error != null)
			{
				xmlBuilder.append(error.toXML());
			}
		}

		// Extensions go after thread and error, just before the closing tag.
		xmlBuilder.append(getExtensionsXML());
		xmlBuilder.closeElement("AVMessage");
		return xmlBuilder;
	}


	/**
	 * Represents a message body, which is the actual message contents. The
	 * content may have a language identifier to specify the language used.
	 */
	public static class Body
	{
		/**
		 * Both fields must be non-null. equals and hashCode dereference them, and adding to the
		 * bodies HashSet calls hashCode.
		 */
		private String language;
		private String text;


		/**
		 * Returns the language code that this body's text is written in, or
		 * <tt>null</tt> if it does not have one.
		 * 
		 * @return the language code that this body's text is written in.
		 */
		public String getLanguage()
		{
			return language;
		}


		/**
		 * Returns the text of the message.
		 * 
		 * @return the text of the message.
		 */
		public String getText()
		{
			return text;
		}


		/**
		 * Determine whether an object is equal to this body. An object is
		 * equivalent if it is a body and both its message text and language
		 * are equal.
		 * 
		 * @param obj
		 *            An object to compare this body with.
		 * @return true if both language and message are equal.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj) return true;
			if (obj == null || Body.class != obj.getClass()) return false;

			Body body = (Body)obj;

			if (!language.equals(body.language)) return false;
			if (!text.equals(body.text)) return false;

			return true;
		}


		@Override
		public int hashCode()
		{
			// Combines the same two fields that equals compares.
			int result = 31 + language.hashCode();

			result = 31 * result + text.hashCode();
			return result;
		}
	}


	/**
	 * Represents a message subject, which briefly indicates what the message is
	 * about. The subject may have a language identifier to specify the language
	 * used.
	 */
	public static class Subject
	{
		/**
		 * Same rule as Body: language and text must be non-null for equals, hashCode and set
		 * membership.
		 */
		private String language;
		private String text;


		/**
		 * Determines whether another subject instance is equal to this.
		 * 
		 * @param obj
		 *            The other instance to compare this instance to.
		 * @return <code>true</code> iff the <tt>language</tt> and <tt>text</tt>
		 *         of the other instance is equal to this.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj) return true;
			if (obj == null || Subject.class != obj.getClass()) return false;

			Subject subject = (Subject)obj;

			if (!language.equals(subject.language)) return false;
			if (!text.equals(subject.text)) return false;

			return true;
		}


		@Override
		public int hashCode()
		{
			int result = 31 + language.hashCode();

			result = 31 * result + text.hashCode();
			return result;
		}

	}


	public static enum Type
	{
		normal, offer, answer, bye, error;

		/**
		 * Null or unknown names map to normal. This enum has no request constant, so "request"
		 * also parses to normal here.
		 */
		public static Type fromString(String value)
		{
			Type type;
			try
			{
				type = Type.valueOf(value);
			}
			catch (Exception exception)
			{
				type = normal;
			}

			return type;
		}
	}

}
