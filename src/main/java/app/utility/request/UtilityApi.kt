/*
 * Sends requests to a set of utility endpoints on one server (Covid, weather, gold, currency, car,
 * bike and menu) and turns each JSON reply into model objects for a listener the caller supplies.
 * Each fetch function builds a new ApiRequest, lets the listener configure it, then sends it with
 * a private callback that matches the endpoint. Every callback takes the same path: it parses the
 * body, checks the JSON status, then maps the result field with Gson. Any failure along that path
 * reaches onResult with success false and null data. The only value shared between calls is the
 * server address.
 */
package app.utility.request

import android.content.Context
import app.utility.request.ApiRequest.ResponseCallback
import app.R.string as StringRes
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import vn.go.fenvibex.model.ItemBike
import vn.go.fenvibex.model.ItemCar
import vn.go.fenvibex.model.ItemCategory
import vn.go.fenvibex.model.ItemCovid
import vn.go.fenvibex.model.ItemCurrency
import vn.go.fenvibex.model.ItemCurrencyCalculator
import vn.go.fenvibex.model.ItemGold
import vn.go.fenvibex.model.ItemWeather
import vn.go.fenvibex.model.ItemWeatherLocation
import vn.go.fenvibex.util.JsonHelper

/**
 * Holds only a companion object of fetch functions and the listener interfaces they report to; it
 * keeps no instance state.
 */
class UtilityApi
{
	// BASE_URL is a getter, so app.server is read again on every fetch and a change applies from
	// the next request on. AppUtil is appended to the property value with no separator, so a value
	// ending in a slash yields paths such as …/AppUtil/Gold/.
	companion object
	{
		/** The utility server; the system property app.server points a run at the stand-in server. */
		private val BASE_URL get() = System.getProperty("app.server")?.let { it + "AppUtil" } ?: "https://api.host.example/AppUtil"

		// Unlike the other fetches, params is non-null here. configure runs before request, so the
		// listener can adjust the ApiRequest before it is sent. With a null listener the request
		// is still sent, but its outcome reaches no one, because every callback calls
		// listener?.onResult.
		fun fetchCovid(context: Context, params: CovidRequestParams, listener: CovidListener?)
		{
			// A new ApiRequest is built on each call, and nothing from it is kept here between
			// fetches.
			val request = ApiRequest(context)
			listener?.configure(request)
			// Every fetch in this file passes false as the first argument. The callback holds the
			// listener and the context so it can report results and load error strings.
			request.request(false, "$BASE_URL/Covid/", params, CovidCallback(listener, context))
		}

		// A null or empty location sends no parameters at all rather than an empty key. For
		// example, "" leaves params null, while a non-empty value is sent under the name key.
		fun fetchWeather(context: Context, location: String?, listener: WeatherListener?)
		{
			val request = ApiRequest(context)
			var params: CovidRequestParams? = null
			if (!location.isNullOrEmpty())
			{
				params = CovidRequestParams()
				params.put("key", location)
			}
			// configure runs after params are built and before sending, the same order as the
			// other fetches.
			listener?.configure(request)
			request.request(false, "$BASE_URL/Weather/locationDetail.php", params, WeatherCallback(listener, context))
		}

		// params may be null and is passed to ApiRequest unchanged, as in the fetches below.
		fun fetchWeatherLocations(context: Context, params: CovidRequestParams?, listener: WeatherLocationListListener?)
		{
			val request = ApiRequest(context)
			listener?.configure(request)
			request.request(false, "$BASE_URL/Weather/location.php", params, WeatherLocationListCallback(listener, context))
		}

		// The gold, currency, car, bike and menu fetches differ only in path and callback; each
		// reports a list of the matching model type.
		fun fetchGold(context: Context, params: CovidRequestParams?, listener: GoldListListener?)
		{
			val request = ApiRequest(context)
			listener?.configure(request)
			request.request(false, "$BASE_URL/Gold/", params, GoldListCallback(listener, context))
		}

		fun fetchCurrencies(context: Context, params: CovidRequestParams?, listener: CurrencyListListener?)
		{
			val request = ApiRequest(context)
			listener?.configure(request)
			request.request(false, "$BASE_URL/Currency/", params, CurrencyListCallback(listener, context))
		}

		// Unlike the currency list, this endpoint yields a single ItemCurrencyCalculator rather
		// than a list.
		fun fetchCurrencyCalculator(context: Context, params: CovidRequestParams?, listener: CurrencyCalculatorListener?)
		{
			val request = ApiRequest(context)
			listener?.configure(request)
			request.request(false, "$BASE_URL/Currency/calculator.php", params, CurrencyCalculatorCallback(listener, context))
		}

		fun fetchCars(context: Context, params: CovidRequestParams?, listener: CarListListener?)
		{
			val request = ApiRequest(context)
			listener?.configure(request)
			request.request(false, "$BASE_URL/Car/", params, CarListCallback(listener, context))
		}

		fun fetchBikes(context: Context, params: CovidRequestParams?, listener: BikeListListener?)
		{
			val request = ApiRequest(context)
			listener?.configure(request)
			request.request(false, "$BASE_URL/Bike/", params, BikeListCallback(listener, context))
		}

		// The menu path sits directly under the utility root rather than in a subfolder, and its
		// reply is read as categories.
		fun fetchCategories(context: Context, params: CovidRequestParams?, listener: CategoryListListener?)
		{
			val request = ApiRequest(context)
			listener?.configure(request)
			request.request(false, "$BASE_URL/menu.php", params, CategoryListCallback(listener, context))
		}

		// Adapts the ApiRequest outcome to CovidListener. onFailure reports the localized
		// network-error text with the code it receives; onResponse handles a body that arrived.
		private class CovidCallback(private val listener: CovidListener?, private val context: Context): ResponseCallback
		{
			override fun onFailure(code: Int)
			{
				listener?.onResult(false, context.getString(StringRes.msg_network_error), code, null)
			}

			override fun onResponse(code: Int, response: String?)
			{
				// When parseJson yields null, the reply is reported with the empty-data message,
				// not the network one.
				val json = JsonHelper.parseJson(response)
				if (json == null)
				{
					listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null)
				}
				else
				{
					// The JSON status field decides success. For example, status 500 or a missing
					// status both fail with the server's msg text, and only exactly 200 goes on to
					// parsing.
					val status = JsonHelper.optInteger(json, "status")
					val msg = JsonHelper.optString(json, "msg")
					if (status == null || status != 200)
					{
						listener?.onResult(false, msg, code,null)
					}
					else
					{
						// result is read as a string and then parsed a second time by Gson into
						// the model.
						val result = JsonHelper.optString(json, "result")
						var list: ItemCovid? = null
						val gson = Gson()
						// A JsonParseException reports empty data and returns early, so onResult
						// runs only once. Any other exception is only printed, and execution falls
						// through to report success with list still null.
						try { list = gson.fromJson(result, ItemCovid::class.java) } catch (e: JsonParseException) { e.printStackTrace(); listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null); return } catch (e: Exception) { e.printStackTrace() }
						// The server's msg is passed along on success too.
						listener?.onResult(true, msg, code, list)
					}
				}
			}
		}

		// Same status-and-result handling as CovidCallback, but result is mapped to a single
		// ItemWeather.
		private class WeatherCallback(private val listener: WeatherListener?, private val context: Context): ResponseCallback
		{
			override fun onFailure(code: Int)
			{
				listener?.onResult(false, context.getString(StringRes.msg_network_error), code, null)
			}

			override fun onResponse(code: Int, response: String?)
			{
				val json = JsonHelper.parseJson(response)
				if (json == null)
				{
					listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null)
				}
				else
				{
					val status = JsonHelper.optInteger(json, "status")
					val msg = JsonHelper.optString(json, "msg")
					// The code given to the listener is the one ApiRequest passed in, not the JSON
					// status value.
					if (status == null || status != 200)
					{
						listener?.onResult(false, msg, code,null)
					}
					else
					{
						val result = JsonHelper.optString(json, "result")
						var item: ItemWeather? = null
						val gson = Gson()
						// If Gson returns null without throwing, success true is still reported
						// with a null item.
						try { item = gson.fromJson(result, ItemWeather::class.java) } catch (e: JsonParseException) { e.printStackTrace(); listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null); return } catch (e: Exception) { e.printStackTrace() }
						listener?.onResult(true, msg, code, item)
					}
				}
			}
		}

		// result must be a JSON array. An object would make Gson throw JsonSyntaxException, a
		// JsonParseException, and the reply would be reported as empty data.
		private class WeatherLocationListCallback(private val listener: WeatherLocationListListener?, private val context: Context): ResponseCallback
		{
			override fun onFailure(code: Int)
			{
				listener?.onResult(false, context.getString(StringRes.msg_network_error), code, null)
			}

			override fun onResponse(code: Int, response: String?)
			{
				val json = JsonHelper.parseJson(response)
				if (json == null)
				{
					listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null)
				}
				else
				{
					val status = JsonHelper.optInteger(json, "status")
					val msg = JsonHelper.optString(json, "msg")
					if (status == null || status != 200)
					{
						listener?.onResult(false, msg, code,null)
					}
					else
					{
						val result = JsonHelper.optString(json, "result")
						// Starts as an empty list so the variable is non-null. It stays empty only
						// when some other exception is thrown, and that empty list is then
						// reported as a success.
						var list = ArrayList<ItemWeatherLocation>()
						val gson = Gson()
						// The anonymous TypeToken subclass keeps the element type
						// ItemWeatherLocation at runtime. A plain ArrayList class literal would
						// lose it to erasure, and Gson would fill the list with untyped maps.
						val token: TypeToken<ArrayList<ItemWeatherLocation>> = object : TypeToken<ArrayList<ItemWeatherLocation>>() {}
						try { list = gson.fromJson(result, token.type) } catch (e: JsonParseException) { e.printStackTrace(); listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null); return } catch (e: Exception) { e.printStackTrace() }
						listener?.onResult(true, msg, code, list)
					}
				}
			}
		}

		// Turns the gold reply into ArrayList<ItemGold> after the same checks: parsed JSON, status
		// 200, then Gson on result.
		private class GoldListCallback(private val listener: GoldListListener?, private val context: Context): ResponseCallback
		{
			override fun onFailure(code: Int)
			{
				listener?.onResult(false, context.getString(StringRes.msg_network_error), code, null)
			}

			override fun onResponse(code: Int, response: String?)
			{
				val json = JsonHelper.parseJson(response)
				if (json == null)
				{
					listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null)
				}
				else
				{
					val status = JsonHelper.optInteger(json, "status")
					val msg = JsonHelper.optString(json, "msg")
					if (status == null || status != 200)
					{
						// On every failure path in these callbacks, data is null; only the message
						// source differs.
						listener?.onResult(false, msg, code,null)
					}
					else
					{
						val result = JsonHelper.optString(json, "result")
						var list = ArrayList<ItemGold>()
						val gson = Gson()
						val token: TypeToken<ArrayList<ItemGold>> = object : TypeToken<ArrayList<ItemGold>>() {}
						try { list = gson.fromJson(result, token.type) } catch (e: JsonParseException) { e.printStackTrace(); listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null); return } catch (e: Exception) { e.printStackTrace() }
						listener?.onResult(true, msg, code, list)
					}
				}
			}
		}

		// List form of the currency data; CurrencyCalculatorCallback handles the single-object
		// endpoint.
		private class CurrencyListCallback(private val listener: CurrencyListListener?, private val context: Context): ResponseCallback
		{
			override fun onFailure(code: Int)
			{
				listener?.onResult(false, context.getString(StringRes.msg_network_error), code, null)
			}

			override fun onResponse(code: Int, response: String?)
			{
				val json = JsonHelper.parseJson(response)
				if (json == null)
				{
					listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null)
				}
				else
				{
					val status = JsonHelper.optInteger(json, "status")
					val msg = JsonHelper.optString(json, "msg")
					if (status == null || status != 200)
					{
						listener?.onResult(false, msg, code,null)
					}
					else
					{
						val result = JsonHelper.optString(json, "result")
						var list = ArrayList<ItemCurrency>()
						val gson = Gson()
						val token: TypeToken<ArrayList<ItemCurrency>> = object : TypeToken<ArrayList<ItemCurrency>>() {}
						try { list = gson.fromJson(result, token.type) } catch (e: JsonParseException) { e.printStackTrace(); listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null); return } catch (e: Exception) { e.printStackTrace() }
						listener?.onResult(true, msg, code, list)
					}
				}
			}
		}

		// Single-object variant, so an array in result would fail as a JsonParseException and be
		// reported as empty data.
		private class CurrencyCalculatorCallback(private val listener: CurrencyCalculatorListener?, private val context: Context): ResponseCallback
		{
			override fun onFailure(code: Int)
			{
				listener?.onResult(false, context.getString(StringRes.msg_network_error), code, null)
			}

			override fun onResponse(code: Int, response: String?)
			{
				val json = JsonHelper.parseJson(response)
				if (json == null)
				{
					listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null)
				}
				else
				{
					val status = JsonHelper.optInteger(json, "status")
					val msg = JsonHelper.optString(json, "msg")
					if (status == null || status != 200)
					{
						listener?.onResult(false, msg, code,null)
					}
					else
					{
						val result = JsonHelper.optString(json, "result")
						// Stays null unless Gson returns an object; any exception other than
						// JsonParseException leaves it null, and it is still sent with success
						// true.
						var item: ItemCurrencyCalculator? = null
						val gson = Gson()
						try { item = gson.fromJson(result, ItemCurrencyCalculator::class.java) } catch (e: JsonParseException) { e.printStackTrace(); listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null); return } catch (e: Exception) { e.printStackTrace() }
						listener?.onResult(true, msg, code, item)
					}
				}
			}
		}

		// Maps the car reply to ArrayList<ItemCar>, using a TypeToken for the element type as in
		// the other list callbacks.
		private class CarListCallback(private val listener: CarListListener?, private val context: Context): ResponseCallback
		{
			override fun onFailure(code: Int)
			{
				listener?.onResult(false, context.getString(StringRes.msg_network_error), code, null)
			}

			override fun onResponse(code: Int, response: String?)
			{
				val json = JsonHelper.parseJson(response)
				if (json == null)
				{
					listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null)
				}
				else
				{
					val status = JsonHelper.optInteger(json, "status")
					val msg = JsonHelper.optString(json, "msg")
					if (status == null || status != 200)
					{
						listener?.onResult(false, msg, code,null)
					}
					else
					{
						val result = JsonHelper.optString(json, "result")
						var list = ArrayList<ItemCar>()
						val gson = Gson()
						val token: TypeToken<ArrayList<ItemCar>> = object : TypeToken<ArrayList<ItemCar>>() {}
						try { list = gson.fromJson(result, token.type) } catch (e: JsonParseException) { e.printStackTrace(); listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null); return } catch (e: Exception) { e.printStackTrace() }
						listener?.onResult(true, msg, code, list)
					}
				}
			}
		}

		// Maps the bike reply to ArrayList<ItemBike> in the same way as CarListCallback.
		private class BikeListCallback(private val listener: BikeListListener?, private val context: Context): ResponseCallback
		{
			override fun onFailure(code: Int)
			{
				listener?.onResult(false, context.getString(StringRes.msg_network_error), code, null)
			}

			override fun onResponse(code: Int, response: String?)
			{
				val json = JsonHelper.parseJson(response)
				if (json == null)
				{
					listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null)
				}
				else
				{
					val status = JsonHelper.optInteger(json, "status")
					val msg = JsonHelper.optString(json, "msg")
					if (status == null || status != 200)
					{
						listener?.onResult(false, msg, code,null)
					}
					else
					{
						val result = JsonHelper.optString(json, "result")
						var list = ArrayList<ItemBike>()
						val gson = Gson()
						val token: TypeToken<ArrayList<ItemBike>> = object : TypeToken<ArrayList<ItemBike>>() {}
						try { list = gson.fromJson(result, token.type) } catch (e: JsonParseException) { e.printStackTrace(); listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null); return } catch (e: Exception) { e.printStackTrace() }
						listener?.onResult(true, msg, code, list)
					}
				}
			}
		}

		// Maps the menu reply to ArrayList<ItemCategory>.
		private class CategoryListCallback(private val listener: CategoryListListener?, private val context: Context): ResponseCallback
		{
			override fun onFailure(code: Int)
			{
				listener?.onResult(false, context.getString(StringRes.msg_network_error), code, null)
			}

			override fun onResponse(code: Int, response: String?)
			{
				val json = JsonHelper.parseJson(response)
				if (json == null)
				{
					listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null)
				}
				else
				{
					val status = JsonHelper.optInteger(json, "status")
					val msg = JsonHelper.optString(json, "msg")
					if (status == null || status != 200)
					{
						listener?.onResult(false, msg, code,null)
					}
					else
					{
						val result = JsonHelper.optString(json, "result")
						var list = ArrayList<ItemCategory>()
						val gson = Gson()
						val token: TypeToken<ArrayList<ItemCategory>> = object : TypeToken<ArrayList<ItemCategory>>() {}
						try { list = gson.fromJson(result, token.type) } catch (e: JsonParseException) { e.printStackTrace(); listener?.onResult(false, context.getString(StringRes.msg_empty_data), code, null); return } catch (e: Exception) { e.printStackTrace() }
						// onResult is reached at most once per response, because each earlier
						// failure branch either sits in the other arm of an if or returns.
						listener?.onResult(true, msg, code, list)
					}
				}
			}
		}
	}

	// All nine listeners share this shape. configure is called inside the fetch before the request
	// is sent, and onResult is called from the callback once ApiRequest reports back.
	interface CovidListener
	{
		fun configure(request: ApiRequest)
		// success false always comes with null data. message is either a localized resource string
		// or the server's msg. code is nullable in the signature but is never null in the calls
		// made here.
		fun onResult(success: Boolean, message: String?, code: Int?, data: ItemCovid?)
	}

	interface WeatherListener
	{
		fun configure(request: ApiRequest)
		// On success, data may still be null if Gson produced no object.
		fun onResult(success: Boolean, message: String?, code: Int?, data: ItemWeather?)
	}

	interface WeatherLocationListListener
	{
		fun configure(request: ApiRequest)
		// On success, data is the parsed list; it can be empty when the array is empty or when a
		// non-parse exception was swallowed.
		fun onResult(success: Boolean, message: String?, code: Int?, data: ArrayList<ItemWeatherLocation>?)
	}

	interface GoldListListener
	{
		fun configure(request: ApiRequest)
		fun onResult(success: Boolean, message: String?, code: Int?, data: ArrayList<ItemGold>?)
	}

	interface CurrencyListListener
	{
		fun configure(request: ApiRequest)
		fun onResult(success: Boolean, message: String?, code: Int?, data: ArrayList<ItemCurrency>?)
	}

	interface CurrencyCalculatorListener
	{
		fun configure(request: ApiRequest)
		// data is a single object, not a list, matching fetchCurrencyCalculator.
		fun onResult(success: Boolean, message: String?, code: Int?, data: ItemCurrencyCalculator?)
	}

	interface CarListListener
	{
		fun configure(request: ApiRequest)
		fun onResult(success: Boolean, message: String?, code: Int?, data: ArrayList<ItemCar>?)
	}

	interface BikeListListener
	{
		fun configure(request: ApiRequest)
		fun onResult(success: Boolean, message: String?, code: Int?, data: ArrayList<ItemBike>?)
	}

	interface CategoryListListener
	{
		fun configure(request: ApiRequest)
		// Receives the menu categories from fetchCategories.
		fun onResult(success: Boolean, message: String?, code: Int?, data: ArrayList<ItemCategory>?)
	}
}
